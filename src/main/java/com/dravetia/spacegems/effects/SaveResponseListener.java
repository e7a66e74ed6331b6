package com.dravetia.spacegems.effects;

import com.dravetia.spacegems.SpaceGemsGame;

/**
 * Handles the response the same way as the listener inside LevelSaver.save, but it never offers a
 * retry.
 */
public final class SaveResponseListener implements com.badlogic.gdx.n.c {
    
    final LevelSaver owner;
    
    public SaveResponseListener(LevelSaver owner) {
        this.owner = owner;
    }
    
    @Override
    public void a(com.badlogic.gdx.n.b httpResponse) {
        com.badlogic.gdx.e.b httpStatus = httpResponse.b();
        
        String result;
        if (httpStatus.a >= 200 && httpStatus.a < 300) {
            // request completed successfully
            result = httpResponse.a();
            // Bodies under 5 characters get a prefix so the toast still reads as a server reply.
            if (result.length() < 5)
                 result = "HTTP response: " + result;
            SpaceGemsGame.getInstance().platform.showToast(result);
        } else {
            int statusCode = httpStatus.a;
            SpaceGemsGame.getInstance().platform.showToast("HTTP response failed with code : " + statusCode);
        }   
    }

    @Override
    public void a() {
        System.out.println("HTTP request failed.");
        SpaceGemsGame.getInstance().platform
             .showToast("HTTP request failed. Is tunnel ready? tunnel-to-localhost-webserver.bat");
    }
}
