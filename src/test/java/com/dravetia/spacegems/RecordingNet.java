/*
 * Records every HTTP request instead of sending it. sendHttpRequest appends the method and URL,
 * the body and the listener to three parallel lists, so index n means the same request in urls,
 * contents and waiting. A request stays pending until the test calls answer, which gives its
 * listener a 200 response with the given body, or fail, which gives it an IOException. The socket
 * methods throw UnsupportedOperationException and openURI returns false.
 */
package com.dravetia.spacegems;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.net.ServerSocket;
import com.badlogic.gdx.net.ServerSocketHints;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;

// Takes the place of Gdx.net in a test: keeps each request and answers it when the test says, as the
// server at studio.example would, or fails it as an unreachable host does.
public final class RecordingNet implements Net
{
  public final List<String> urls = new ArrayList<>();
  public final List<String> contents = new ArrayList<>();
  private final List<HttpResponseListener> waiting = new ArrayList<>();

  /**
   * Replaces the global Gdx.net, so every later request in the process comes here until something
   * else assigns it.
   */
  public static RecordingNet install()
  {
    RecordingNet net = new RecordingNet();
    Gdx.net = net;
    return net;
  }

  // The form field of the n-th request, decoded.
  public String field(int n, String name) throws IOException
  {
    // Reads the body as form-encoded text: it splits on '&' and matches the name followed by '='.
    // For a body such as message=a%20b&x=1, field(n, "message") gives "a b". It returns null when
    // no pair has that name.
    for (String pair : contents.get(n).split("&")) {
      if (pair.startsWith(name + "=")) {
        return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
      }
    }
    return null;
  }

  public void fail(int n)
  {
    // An index with no recorded request throws IndexOutOfBoundsException from the list.
    waiting.get(n).failed(new IOException("Unable to resolve host"));
  }

  public void answer(int n, final String body)
  {
    waiting.get(n).handleHttpResponse(new HttpResponse()
    {
      public byte[] getResult() { return body.getBytes(); }
      public String getResultAsString() { return body; }
      // Each call builds a new stream over the body bytes, so the result can be read more than
      // once.
      public InputStream getResultAsStream() { return new ByteArrayInputStream(getResult()); }
      public HttpStatus getStatus() { return new HttpStatus(HttpStatus.SC_OK); }
      public String getHeader(String name) { return null; }
      public Map<String, List<String>> getHeaders() { return Collections.emptyMap(); }
    });
  }

  @Override
  public void sendHttpRequest(HttpRequest request, HttpResponseListener listener)
  {
    urls.add(request.getMethod() + " " + request.getUrl());
    contents.add(request.getContent());
    waiting.add(listener);
  }

  @Override
  public void cancelHttpRequest(HttpRequest request) {}

  @Override
  public ServerSocket newServerSocket(Protocol protocol, String hostname, int port, ServerSocketHints hints) { throw new UnsupportedOperationException(); }

  @Override
  public ServerSocket newServerSocket(Protocol protocol, int port, ServerSocketHints hints) { throw new UnsupportedOperationException(); }

  @Override
  public Socket newClientSocket(Protocol protocol, String host, int port, SocketHints hints) { throw new UnsupportedOperationException(); }

  @Override
  public boolean openURI(String uri) { return false; }
}
