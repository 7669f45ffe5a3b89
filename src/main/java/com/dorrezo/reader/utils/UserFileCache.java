/*
 * Hands the logged-in user across a reinstall through a one-shot JSON file under the storage root.
 * Saving overwrites the file, and reading returns the user only if the file was modified within
 * 120,000 ms; the file is deleted whenever it exists at read time.
 */
package com.dorrezo.reader.utils;

import android.text.TextUtils;

import com.dorrezo.reader.api.model.User;

import java.io.File;

public class UserFileCache {
    public void saveUserToCache(){
        User user = UserSessionUtils.getCurrentUser();
        if(user==null){
            return;
        }
        File file = new File(StoragePaths.rootDir+"up_user.json");
        if(file.exists()){
            file.delete();
        }
        FileUtils.writeStringToFile(file, SharedGson.getInstance().gson.toJson(user));
    }

    public User readUserFromCache(){
        User user = null;
        File fileOld = new File(StoragePaths.rootDir+"up_user.json");
        if(fileOld.exists()){
            //间隔时间大于120000ms，认为是覆盖安装新版本，不在自动登录
            if(Math.abs(System.currentTimeMillis() - fileOld.lastModified()) > 120000) {
                LogUtils.getInstance().log("覆盖安装时间超过120000ms，不再获取登录用户信息");
                fileOld.delete();
                return null;
            }
            String json = FileUtils.readFileToString(fileOld);
            if (!TextUtils.isEmpty(json)){
                user = SharedGson.getInstance().getGson().fromJson(json,User.class);
            }
            fileOld.delete();
        }
        return user;
    }
}
