package com.dravetia.spacegems.effects;

import com.dravetia.spacegems.SpaceGemsGame;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Keeps the last level and data passed to save, so a failed upload can be retried with the same
 * values.
 */
public final class LevelSaver {
    
    int level; String levelData;
    
    private static LevelSaver instance;
    
    /**
     * Created on the first call and reused by every later call.
     */
    public static LevelSaver getInstance() {
        if (instance == null)
            instance = new LevelSaver();
        return instance;
    }
    
    /**
     * Every call sends a new request, including calls made from the retry dialog.
     */
    public final void save(final int level, final String data) {
        this.level = level;
        this.levelData = data;
        // The current contents of this local file go along as a backup, and are read again on each
        // attempt.
        com.badlogic.gdx.c.a file = com.badlogic.gdx.g.e.c("levels-local.txt");
        // Stays empty when the file does not exist, so the backup field is then sent empty.
        String currentData = "";
        if (file.e()) 
            currentData = file.d(null);
        com.badlogic.gdx.n.a httpRequest = new com.badlogic.gdx.e.a()
            .a().a("POST")  // chainable HttpRequestBuilder for HttpRequest
            .b("http://localhost:8080/develweb/spacegems/savelevel.php")
            .b();
        try {
            // Values are URL-encoded as UTF-8 so that '&' or '=' inside the level data cannot
            // split the form fields.
            httpRequest.e = "level=" + level + "&level_data=" + URLEncoder.encode(data, "UTF-8") 
                + "&levels_backup_data=" + URLEncoder.encode(currentData, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        
        com.badlogic.gdx.n.c responseListener = new com.badlogic.gdx.n.c() {
            
            @Override
            public void a(com.badlogic.gdx.n.b httpResponse) {
                com.badlogic.gdx.e.b httpStatus = httpResponse.b();
        
                if (httpStatus.a >= 200 && httpStatus.a < 300) {
                    // request completed successfully
                    String result = httpResponse.a();
                    // Bodies under 5 characters get a prefix so the toast still reads as a server
                    // reply.
                    if (result.length() < 5)
                         result = "HTTP response: " + result;
                    SpaceGemsGame.getInstance().platform.showToast(result);
                } else {
                    int statusCode = httpStatus.a;
                    SpaceGemsGame.getInstance().platform.showToast("HTTP response failed with code : " + statusCode);
                    // A status outside 2xx offers a retry.
                    showRetryDialog();
                }
            }
            
            @Override
            public void a() {
                SpaceGemsGame.getInstance().platform
                    .showToast("HTTP request failed. Is tunnel ready? tunnel-to-localhost-webserver.bat");
                // A failed request offers the same retry as a status outside 2xx.
                showRetryDialog();
            }
        };
        
        com.badlogic.gdx.g.f.a(httpRequest, responseListener);
    }
    
    void showRetryDialog() {
        com.badlogic.gdx.i.b listener = new com.badlogic.gdx.i.b() {
            
            @Override
            public void a(String text) {
                // Resends the stored level and data.
                save(level, levelData);
            }

            @Override
            public void a() {
                // Declining the retry only prints a line, and nothing is resent.
                System.out.println("Aborted");
            }
        };
        com.badlogic.gdx.g.d.a(listener, "SAVING LEVEL " + level + " FAILED. Retry?", "(Press OK retry)", "");
    }
}
