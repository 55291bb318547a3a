/*
 * Builds the process-wide state when the app starts. The settings and user models are created
 * first and handed to services that load them, then the request builder, response parser,
 * analytics service and image folder are set up in that order. Both models sit in static fields,
 * so every getter and setter reads and writes the same shared objects. The byte helpers catch
 * their I/O errors instead of throwing them.
 */
package com.daldatix;

import android.app.Application;
import android.os.Environment;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.daldatix.http.ParseResponce;
import com.daldatix.http.RequestBuilder;
import com.daldatix.model.SettingsModel;
import com.daldatix.model.SettingsService;
import com.daldatix.model.UserModel;
import com.daldatix.model.UserService;
import com.daldatix.utils.Resources;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shared Data
 */
public class UIApplication extends Application {

    private SettingsService settingsService;
    private UserService userService;

    /**
     * Static, so the instance setter below replaces the one model that every caller of
     * getUserModel sees.
     */
    private static UserModel userModel;
    /**
     * Public and static so code without the Application object can read it directly; the HTTP
     * engines read the cookie from it through getSettingsModel.
     */
    public static SettingsModel settingsModel;

    private ParseResponce parseResponce;
    private RequestBuilder requestBuilder;
    
    @Override
    public void onCreate() {
        super.onCreate();
        settingsModel = new SettingsModel();
        userModel = new UserModel();
        settingsService = new SettingsService(this, settingsModel);
        userService = new UserService(this, userModel);
        
        // Loading runs after both services were given the model objects and before the request
        // builder and parser are created.
        settingsService.loadSettings();
        userService.loadUser();
        
        parseResponce=new ParseResponce(this);
        requestBuilder=new RequestBuilder(this);
        
        MANService manSerivce = MANServiceProvider.getService();
        manSerivce.getMANAnalytics().turnOnDebug();
        manSerivce.getMANAnalytics().init(this, getApplicationContext());
        
        // Code that builds image paths from Resources.IMAGEBASEPATH must run after this call.
        createAppPath();
    }
    
    private void createAppPath() {
        Resources.APPPATH = UIApplication.this.getPackageName();
        // For package com.example.app the path becomes <external storage>/com.example.app/images/,
        // ending in a slash so a file name can be appended directly.
        Resources.IMAGEBASEPATH = Environment.getExternalStorageDirectory()
                .getPath()
                + "/" + Resources.APPPATH + "/images/";
        File takeImage_Path = new File(Resources.IMAGEBASEPATH);
        if (!takeImage_Path.exists()) {
            // mkdirs also creates the missing package folder above images.
            takeImage_Path.mkdirs();
        }
    }
    
    /**
     * Reads a whole asset into an array sized from available(), using a single read call. If
     * opening fails the result is null; an exception after allocation returns the allocated array.
     */
    public byte[] getStringFromAssets(String name) {
        byte[] buffer = null;
        InputStream is;
        try {
            is = getAssets().open(name);
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
            return buffer;
        } catch (Exception e) {
            return buffer;
        }

    }

    /**
     * Copies a file into memory 1024 bytes at a time through a ByteArrayOutputStream, so the
     * length need not be known first. A missing or unreadable file prints the IOException and
     * returns null; an empty file returns an empty array.
     */
    public byte[] getBytesFromFile(String path) {
        FileInputStream in = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream out = null;
        byte[] buf = new byte[1024];
        byte[] IMGBtye = null;
        try {
            in = new FileInputStream(path);
            bis = new BufferedInputStream(in, 1024);
            int len = 0;
            out = new ByteArrayOutputStream();
            while ((len = bis.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            bis.close();
            IMGBtye = out.toByteArray();
            if (bis != null) {
                bis.close();
            }
            if (out != null) {
                out.close();
            }
            return IMGBtye;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return IMGBtye;
    }

    /**
     * Writes the whole buffer and replaces any existing file. Try-with-resources closes the stream
     * even when the write fails, and the exception is printed, not thrown.
     */
    public void saveBytesToFile(byte[] buffer, String FILE_NAME) {
        try (FileOutputStream fs = new FileOutputStream(FILE_NAME)) {
            fs.write(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSettingsService(SettingsService settingsService) {
        this.settingsService = settingsService;
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    public void setUserModel(UserModel userModel) {
        // this.userModel still assigns the static field, so every instance sees the new model.
        this.userModel=userModel;
    }

    public void setSettingsModel(SettingsModel settingsModel) {
        this.settingsModel=settingsModel;
    }

    public SettingsService getSettingsService() {
        return settingsService;
    }

    public UserService getUserService() {
        return userService;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public SettingsModel getSettingsModel() {
        return settingsModel;
    }

    public ParseResponce getParseResponce() {
        return parseResponce;
    }

    public void setParseResponce(ParseResponce parseResponce) {
        this.parseResponce = parseResponce;
    }

    public RequestBuilder getRequestBuilder() {
        return requestBuilder;
    }

    public void setRequestBuilder(RequestBuilder requestBuilder) {
        this.requestBuilder = requestBuilder;
    }
    
}
