/*
 * Stand-in for the product's version server, which can't be had. It listens on a port for the
 * HTTP GET that welmefen.util.VersionCheck sends, records each report (its query: product,
 * version, os, osversion, usertime) with the time it came as one line, and answers "OK".
 *
 * usage: java versionserver.VersionServer [port [logfile]]
 *   port defaults to 8765; without a logfile the reports go to standard output.
 * Point the programs at it with -Dwelmefen.versionserver=http://localhost:8765/
 */
package versionserver;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Date;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class VersionServer implements HttpHandler
{
  private String logfile;

  public VersionServer(String logfile)
  {
    this.logfile = logfile;
  }

  public void handle(HttpExchange ex) throws IOException
  {
    String query = ex.getRequestURI().getRawQuery();
    record(new Date() + " " + (query == null ? "" : URLDecoder.decode(query, "UTF-8")));
    byte[] answer = "OK\n".getBytes("UTF-8");
    ex.sendResponseHeaders(200, answer.length);
    OutputStream out = ex.getResponseBody();
    out.write(answer);
    out.close();
  }

  private synchronized void record(String line) throws IOException
  {
    if (logfile == null) {
      System.out.println(line);
      return;
    }
    PrintWriter pw = new PrintWriter(new FileWriter(logfile, true));
    pw.println(line);
    pw.close();
  }

  public static void main(String[] args) throws IOException
  {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
    HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
    server.createContext("/", new VersionServer(args.length > 1 ? args[1] : null));
    server.start();
    System.out.println("version server stand-in listening on port " + port);
  }
}
