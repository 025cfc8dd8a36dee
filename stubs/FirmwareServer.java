// Stand-in for the camera maker's firmware download server (which cannot be had here): serves the
// placeholder update archives in stubs/firmware over HTTP on 127.0.0.1. From the project root:
//   java stubs/FirmwareServer.java 8000
// then start the installer with -DfirmwareServer=http://127.0.0.1:8000
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

public class FirmwareServer {

	/**
	 * Serves the files below folder at their relative paths; port 0 takes a free port.
	 */
	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			if(file.isFile()) {
				exchange.sendResponseHeaders(200, file.length());
				OutputStream out = exchange.getResponseBody();
				Files.copy(file.toPath(), out);
				out.close();
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File("stubs/firmware"), args.length > 0 ? Integer.parseInt(args[0]) : 8000);
		System.out.println("Serving stubs/firmware on http://127.0.0.1:" + server.getAddress().getPort());
	}
}
