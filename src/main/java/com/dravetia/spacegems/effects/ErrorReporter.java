/*
 * Sends an error message and stack trace to an analytics endpoint as a URL-encoded HTTP POST body.
 * The body also carries build and device details from the ads settings and the current level
 * numbers, each falling back to empty or 0 when the game, its ads, settings or level is not
 * available. A single sending flag lets only one report be outstanding at a time: it is set before
 * the request and cleared by whichever listener callback ends the request.
 */
package com.dravetia.spacegems.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.net.HttpStatus;
import com.dravetia.spacegems.SpaceGemsGame;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Reports errors to the registered server
 */
public final class ErrorReporter {
  
  /**
   * While true, reportError returns at once and drops the new report; only handleHttpResponse,
   * failed or cancelled set it back to false.
   */
  boolean sending = false;
  
  public final void reportError(final String error, final String stacktrace) {
    if (!sending) {
      sending = true;
      // These stay empty strings unless the whole chain of game instance, ads and settings is
      // non-null, so a report can still go out early in startup.
      String secret = "";
      String buildNumber = "";
      String browser = "";
      if (SpaceGemsGame.getInstance() != null) { 
        if (SpaceGemsGame.getInstance().ads != null) {
          if (SpaceGemsGame.getInstance().ads.settings != null) {   
            secret = SpaceGemsGame.getInstance().ads.settings.secret_string;
            buildNumber = "" + SpaceGemsGame.getInstance().ads.settings.build_number;
            browser = SpaceGemsGame.getInstance().ads.settings.os_version + "|"
             + SpaceGemsGame.getInstance().ads.settings.device_name;
          }
        }  
      }
      // Both stay 0 when no game instance or level is loaded.
      int levelVal = 0;
      int physicalLevel = 0;
      if (SpaceGemsGame.getInstance() != null) {
        if (SpaceGemsGame.getInstance().level != null) {
          levelVal = SpaceGemsGame.getInstance().level.levelNumber;
          physicalLevel = SpaceGemsGame.getInstance().level.getPhysicalLevel();
        }
      }
      
      String params = "";
      
      System.out.println("Sending error to server: " + error + stacktrace);
      // If the encoding throws, params keeps whatever was appended before the failing step and the
      // request is still sent with that partial body.
      try {
        params = "message=" + URLEncoder.encode(error, "UTF-8");
        params += "&stacktrace=" + URLEncoder.encode(stacktrace, "UTF-8");
        params += "&secret_string=" + URLEncoder.encode(secret, "UTF-8");
        params += "&build_number=" + URLEncoder.encode(buildNumber, "UTF-8");
        params += "&level=" + levelVal;
        params += "&physical_level=" + physicalLevel;
        params += "&browser=" + URLEncoder.encode(browser, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        System.out.println("Unsupported URL encoding");
        e.printStackTrace();
      }
      Net.HttpRequest httpRequest = new HttpRequestBuilder().newRequest().method("POST").url("http://www.studio.example/spacegems-app/php/analytics.php").content(params).build();
      // The listener covers every way the request can end, so the sending flag is cleared whether
      // the server answers, the request fails or it is cancelled.
      Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
        
        @Override
        public void handleHttpResponse(Net.HttpResponse httpResponse) {
          if (httpResponse.getStatus().getStatusCode() == HttpStatus.SC_OK) {
            System.out.println("HTTP analytics response OK.");
          } else {
            System.out.println("HTTP analytics response code is bad: " + httpResponse.getStatus().getStatusCode());
          }
          // Cleared for any status code, not only 200, so a bad response does not block later
          // reports.
          sending = false;
        }
        
        @Override
        public void failed(Throwable t) {
         sending = false;
        }

        @Override
        public void cancelled() {
         sending = false;
        }

        
      });
    }
  }
}
