package backend;

import com.google.gwt.dev.asm.Type;
import com.google.web.bindery.requestfactory.server.ServiceLayer;
import com.google.web.bindery.requestfactory.server.ServiceLayerDecorator;
import com.google.web.bindery.requestfactory.server.SimpleRequestProcessor;
import com.google.web.bindery.requestfactory.shared.ProxyForName;
import com.google.web.bindery.requestfactory.shared.Request;
import com.google.web.bindery.requestfactory.shared.RequestContext;
import com.google.web.bindery.requestfactory.shared.RequestFactory;
import com.google.web.bindery.requestfactory.vm.impl.OperationKey;
import com.obrario.server.SubredditService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's App Engine backend: a small working server on 127.0.0.1 over http.
 * GET /_ah/login?continue=...&auth=TOKEN trades a Google "ah" token for a SACSID session cookie
 * (no expiry) of the token's account; POST /gwtRequest answers RequestFactory payloads of a signed-in account through
 * requestfactory-server, with the services of com.obrario.server (stubs/com/obrario/server). It
 * keeps the tokens it issued for accounts, the signed-in sessions and the services' data.
 */
public class BackendStandIn {
	/** The account of the call being answered, for the services. */
	public static String user;
	private static final SimpleRequestProcessor processor = new SimpleRequestProcessor(
			ServiceLayer.create(new Operations()));
	private final HttpServer server;
	/** Issued token -> account name. */
	final Map<String, String> tokens = new HashMap<String, String>();
	/** SACSID cookie value -> account name. */
	final Map<String, String> sessions = new HashMap<String, String>();

	public BackendStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Drops every token, session and kept object. */
	public synchronized void reset() {
		tokens.clear();
		sessions.clear();
		SubredditService.subreddits.clear();
	}

	public void stop() {
		server.stop(0);
	}

	/** Issues a new "ah" token for account, as Google's accounts service does. */
	public synchronized String token(String account) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, account);
		return token;
	}

	/** The account signed in with this SACSID cookie value, or null. */
	public synchronized String account(String sacsid) {
		return sessions.get(sacsid);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String body = "";
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/_ah/login")) {
				Map<String, String> p = new HashMap<String, String>();
				for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
					String[] kv = pair.split("=", 2);
					p.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
				}
				String account = tokens.get(p.get("auth"));
				if (account == null) {
					status = 401;
				} else {
					String sacsid = UUID.randomUUID().toString();
					sessions.put(sacsid, account);
					ex.getResponseHeaders().add("Set-Cookie", "SACSID=" + sacsid + "; path=/");
					ex.getResponseHeaders().add("Location", p.get("continue"));
					status = 302;
				}
			} else if (path.equals("/gwtRequest") && "POST".equals(ex.getRequestMethod())) {
				user = null;
				String cookie = ex.getRequestHeaders().getFirst("Cookie");
				if (cookie != null) {
					for (String c : cookie.split(";")) {
						if (c.trim().startsWith("SACSID=")) {
							user = sessions.get(c.trim().substring(7));
						}
					}
				}
				if (user == null) {
					status = 401;
				} else {
					body = processor.process(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
				}
			} else {
				status = 404;
			}
		} catch (RuntimeException e) {
			// requestfactory-server lets some failures escape instead of answering them
			status = 500;
			body = "";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	/**
	 * Finds each operation in the app's RequestFactory interfaces: the builders the app ships hold
	 * type tokens only, not the operation data a server resolves calls by. Keys are made as the
	 * JVM client makes them; services are static methods of the @ServiceName classes, and a domain
	 * class goes back to the client as the proxy whose @ProxyForName names it.
	 */
	static class Operations extends ServiceLayerDecorator {
		final Map<String, Method> methods = new HashMap<String, Method>();
		final Map<String, Class<?>> proxies = new HashMap<String, Class<?>>();

		@Override
		public Class<? extends RequestFactory> resolveRequestFactory(String binaryName) {
			Class<? extends RequestFactory> factory = super.resolveRequestFactory(binaryName);
			for (Method accessor : factory.getMethods()) {
				Class<?> context = accessor.getReturnType();
				if (!RequestContext.class.isAssignableFrom(context)) {
					continue;
				}
				for (Method method : context.getDeclaredMethods()) {
					StringBuilder descriptor = new StringBuilder("(");
					for (Class<?> param : method.getParameterTypes()) {
						descriptor.append(Type.getDescriptor(param));
					}
					methods.put(new OperationKey(context.getName(), method.getName(), descriptor + ")V").get(), method);
					for (java.lang.reflect.Type arg : ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()) {
						if (arg instanceof Class && ((Class<?>) arg).isAnnotationPresent(ProxyForName.class)) {
							proxies.put(((Class<?>) arg).getAnnotation(ProxyForName.class).value(), (Class<?>) arg);
						}
					}
				}
			}
			return factory;
		}

		@Override
		public Class<? extends RequestContext> resolveRequestContext(String operation) {
			return methods.get(operation).getDeclaringClass().asSubclass(RequestContext.class);
		}

		@Override
		public Method resolveRequestContextMethod(String operation) {
			return methods.get(operation);
		}

		@Override
		public Method resolveDomainMethod(String operation) {
			Method method = methods.get(operation);
			Class<?> service = getTop().resolveServiceClass(resolveRequestContext(operation));
			try {
				return service.getMethod(method.getName(), method.getParameterTypes());
			} catch (NoSuchMethodException e) {
				return report("%s has no %s", service.getName(), method.getName());
			}
		}

		@Override
		public <T> Class<? extends T> resolveClientType(Class<?> domainClass, Class<T> clientType, boolean required) {
			Class<?> proxy = proxies.get(domainClass.getName());
			return proxy != null ? proxy.asSubclass(clientType) : super.resolveClientType(domainClass, clientType, required);
		}
	}
}
