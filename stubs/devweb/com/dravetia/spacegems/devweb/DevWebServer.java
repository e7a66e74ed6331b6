// Stand-in for the local development web server at http://localhost:8080/develweb/spacegems/:
// savelevel.php stores the posted level data and the levels backup, save-screenshot.php stores the
// posted PNG, each as a file in one folder, and both answer with a short text.
package com.dravetia.spacegems.devweb;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class DevWebServer
{
  public static final int PORT = 8080;
  public final File folder;
  private final HttpServer server;
  
  public DevWebServer(File folder) throws IOException
  {
    this.folder = folder;
    folder.mkdirs();
    server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
    server.createContext("/develweb/spacegems/savelevel.php", this::saveLevel);
    server.createContext("/develweb/spacegems/save-screenshot.php", this::saveScreenshot);
    server.start();
  }
  
  public void stop()
  {
    server.stop(0);
  }
  
  private static Map<String, String> form(String encoded)
  {
    Map<String, String> fields = new HashMap<>();
    for (String pair : encoded.split("&"))
    {
      int equals = pair.indexOf('=');
      if (equals > 0) {
        fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
      }
    }
    return fields;
  }
  
  private static byte[] body(HttpExchange exchange) throws IOException
  {
    try (InputStream in = exchange.getRequestBody())
    {
      return in.readAllBytes();
    }
  }
  
  private static void answer(HttpExchange exchange, int status, String text) throws IOException
  {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody())
    {
      out.write(bytes);
    }
  }
  
  private void saveLevel(HttpExchange exchange) throws IOException
  {
    Map<String, String> fields = form(new String(body(exchange), StandardCharsets.UTF_8));
    String level = fields.get("level");
    if (level == null || !level.matches("\\d+") || fields.get("level_data") == null)
    {
      answer(exchange, 400, "Missing level or level_data");
      return;
    }
    Files.writeString(new File(folder, "level-" + level + ".txt").toPath(), fields.get("level_data"));
    Files.writeString(new File(folder, "levels-backup.txt").toPath(), fields.getOrDefault("levels_backup_data", ""));
    answer(exchange, 200, "Level " + level + " saved");
  }
  
  private void saveScreenshot(HttpExchange exchange) throws IOException
  {
    String query = exchange.getRequestURI().getRawQuery();
    String level = query == null ? null : form(query).get("level");
    byte[] png = body(exchange);
    if (level == null || !level.matches("\\d+") || png.length == 0)
    {
      answer(exchange, 400, "Missing level or image");
      return;
    }
    Files.write(new File(folder, "level-" + level + ".png").toPath(), png);
    answer(exchange, 200, "Screenshot of level " + level + " saved");
  }
}
