/*
 * Posts one level's data to a web endpoint, together with the whole local "levels-local.txt" file
 * as a backup, and reports the result through platform toasts. The request is asynchronous, and
 * its outcome arrives in a listener created inside save. One shared instance keeps the last level
 * number and data. After a non-2xx status or a failed request, a text-input dialog can call save
 * again with those stored values. Each retry reads the local file again and builds a new request.
 */
package com.dravetia.spacegems.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.net.HttpStatus;
import com.dravetia.spacegems.SpaceGemsGame;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class LevelSaver {
    
    /**
     * Written by save and read by the retry dialog, so a later save call replaces what a pending
     * retry will resend.
     */
    int level; String levelData;
    
    private static LevelSaver instance;
    
    /**
     * The instance is created on the first call and reused for every later one.
     */
    public static LevelSaver getInstance() {
        if (instance == null)
            instance = new LevelSaver();
        return instance;
    }
    
    public final void save(final int level, final String data) {
        this.level = level;
        this.levelData = data;
        FileHandle file = Gdx.files.local("levels-local.txt");
        // When the local file is absent, an empty backup field is still sent.
        String currentData = "";
        if (file.exists()) 
            currentData = file.readString(null);
        Net.HttpRequest httpRequest = new HttpRequestBuilder()
            .newRequest().method("POST")  // chainable HttpRequestBuilder for HttpRequest
            .url("http://localhost:8080/develweb/spacegems/savelevel.php")
            .build();
        try {
            // Both strings are URL-encoded, so '&' or '=' inside the level data cannot split the
            // form fields. The level is an int and needs no encoding. If encoding throws, the
            // content stays unset and the request is still sent.
            httpRequest.setContent("level=" + level + "&level_data=" + URLEncoder.encode(data, "UTF-8") 
                + "&levels_backup_data=" + URLEncoder.encode(currentData, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        Net.HttpResponseListener responseListener = new Net.HttpResponseListener() {
            
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                HttpStatus httpStatus = httpResponse.getStatus();
        
                if (httpStatus.getStatusCode() >= 200 && httpStatus.getStatusCode() < 300) {
                    // request completed successfully
                    String result = httpResponse.getResultAsString();
                    // Bodies shorter than 5 characters get a prefix, so a reply of "OK" shows as
                    // "HTTP response: OK".
                    if (result.length() < 5)
                         result = "HTTP response: " + result;
                    SpaceGemsGame.getInstance().platform.showToast(result);
                } else {
                    SpaceGemsGame.getInstance().platform.showToast("HTTP response failed with code : " + httpStatus.getStatusCode());
                    // Only failures offer a retry: a status outside 200–299 and a failed request
                    // both open the dialog.
                    showRetryDialog();
                }
            }
            
            @Override
            public void failed(Throwable t) {
                SpaceGemsGame.getInstance().platform
                    .showToast("HTTP request failed. Is tunnel ready? tunnel-to-localhost-webserver.bat");
                showRetryDialog();
            }

            @Override
            public void cancelled() {
            }
        };
        
        // The call returns at once, and the listener methods run later when the request finishes.
        Gdx.net.sendHttpRequest(httpRequest, responseListener);
    }
    
    void showRetryDialog() {
        Input.TextInputListener listener = new Input.TextInputListener() {
            
            @Override
            public void input(String text) {
                // The entered text is ignored. The retry repeats save with the stored level and
                // data, and if it fails again it opens this dialog again.
                save(level, levelData);
            }

            @Override
            public void canceled() {
                System.out.println("Aborted");
            }
        };
        // For level 7 the title reads "SAVING LEVEL 7 FAILED. Retry?". Pressing OK retries, and
        // cancelling only prints a line.
        Gdx.input.getTextInput(listener, "SAVING LEVEL " + level + " FAILED. Retry?", "(Press OK retry)", "");
    }
}
