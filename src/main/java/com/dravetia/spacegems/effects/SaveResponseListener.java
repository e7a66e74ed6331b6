/*
 * Response listener for a level-save request. It shows the server's reply, or the failing status
 * code, as a platform toast, and a failed request prints a line and shows a toast naming the
 * tunnel script. Unlike the listener built in LevelSaver.save, it offers no retry.
 */
package com.dravetia.spacegems.effects;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.dravetia.spacegems.SpaceGemsGame;

public final class SaveResponseListener implements Net.HttpResponseListener {
    
    final LevelSaver owner;
    
    public SaveResponseListener(LevelSaver owner) {
        this.owner = owner;
    }
    
    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        HttpStatus httpStatus = httpResponse.getStatus();
        
        String result;
        if (httpStatus.getStatusCode() >= 200 && httpStatus.getStatusCode() < 300) {
            // request completed successfully
            result = httpResponse.getResultAsString();
            // Bodies under five characters get a prefix, so "1" shows as "HTTP response: 1".
            if (result.length() < 5)
                 result = "HTTP response: " + result;
            SpaceGemsGame.getInstance().platform.showToast(result);
        } else {
            // Every status outside 200–299, including redirects, ends here.
            SpaceGemsGame.getInstance().platform.showToast("HTTP response failed with code : " + httpStatus.getStatusCode());
        }   
    }

    @Override
    public void failed(Throwable t) {
        System.out.println("HTTP request failed.");
        SpaceGemsGame.getInstance().platform
             .showToast("HTTP request failed. Is tunnel ready? tunnel-to-localhost-webserver.bat");
    }

    @Override
    public void cancelled() {
    }
}
