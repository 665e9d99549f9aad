/*
 * Stand-in for the ordering server, which cannot be had here. A small working replacement on the
 * JDK's HTTP server: it answers every module the app sends (form fields p_module, p_usr_id, p_msg)
 * by computing from catalogue.json beside it and its own state (baskets and favourites per user,
 * messages already delivered), and serves the files the catalogue names under /files/.
 * Run alone: mvn -B test-compile exec:java -Dexec.mainClass=server.StubServer [-Dexec.args=PORT]
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class StubServer {

	private static final BigDecimal VAT = new BigDecimal("1.20");

	private final JsonObject catalogue;
	private final HttpServer http;
	private final Map<String, List<JsonObject>> baskets = new HashMap<>();
	private final Map<String, Set<String>> favourites = new HashMap<>();
	private final Set<String> delivered = new LinkedHashSet<>();
	private final Map<String, Integer> received = new ConcurrentHashMap<>();

	private StubServer(int port) throws IOException {
		catalogue = JsonParser.parseReader(new InputStreamReader(resource("catalogue.json"), StandardCharsets.UTF_8))
				.getAsJsonObject();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on the port, or on a free one for 0. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Stub server answering at " + server.baseUrl());
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** How many requests for the module have come in. */
	public int received(String module) {
		return received.getOrDefault(module, 0);
	}

	public void stop() {
		http.stop(0);
	}

	private static InputStream resource(String name) {
		return StubServer.class.getResourceAsStream("/server/" + name);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		String type = "application/json";
		InputStream file = path.startsWith("/files/") ? resource(path.substring(1)) : null;
		if (file != null) {
			body = readAll(file);
			type = path.endsWith(".png") ? "image/png" : "text/html";
		} else if ("POST".equals(exchange.getRequestMethod())) {
			Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
			String module = form.getOrDefault("p_module", "");
			received.merge(module, 1, Integer::sum);
			JsonObject msg = JsonParser.parseString(form.getOrDefault("p_msg", "{}")).getAsJsonObject();
			JsonElement reply;
			synchronized (this) {
				reply = answer(module, form.getOrDefault("p_usr_id", ""), msg);
			}
			if (reply == null) {
				status = 404;
				body = ("No answer for " + module).getBytes(StandardCharsets.UTF_8);
			} else {
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} else {
			status = 404;
			body = "Not found".getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		in.close();
		return bytes.toByteArray();
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	/** The reply to one request, or null when there is none (sent as HTTP 404). */
	private JsonElement answer(String module, String user, JsonObject msg) {
		JsonObject product = product(text(msg, "sku"));
		switch (module.startsWith("ListExtra") ? "ListExtra" : module) {
		case "ListSellingUnits":
			return product == null ? new JsonArray() : product.get("units");
		case "GetDefaultDelivery": {
			JsonArray list = new JsonArray();
			JsonObject accounts = catalogue.getAsJsonObject("accounts");
			if (accounts.has(text(msg, "accountRef"))) {
				list.add(accounts.get(text(msg, "accountRef")));
			}
			return list;
		}
		case "CalculatePrice": {
			JsonArray list = new JsonArray();
			list.add(price(user, product, msg));
			return list;
		}
		case "InsertIntoBasket": {
			String problem = problem(product, msg);
			if (problem != null) {
				return reply("status", "Fail", "title", "Not added", "message", problem, "positiveText", "Ok",
						"negativeText", "");
			}
			baskets.computeIfAbsent(user, u -> new ArrayList<>()).add(msg);
			return reply("status", "OK", "title", "Basket", "message", text(product, "name") + " added");
		}
		case "GetBasketCount":
			return reply("status", "Ok", "basketCount", String.valueOf(baskets.getOrDefault(user, List.of()).size()));
		case "AddToFavourites":
			if (product == null) {
				return reply("status", "Fail", "title", "Favourites", "message", "Unknown product", "positiveText", "Ok");
			}
			favourites.computeIfAbsent(user, u -> new LinkedHashSet<>()).add(text(product, "sku"));
			return reply("status", "Ok", "title", "Favourites", "message", text(product, "name") + " is now a favourite",
					"positiveText", "Ok", "negativeText", "");
		case "DeleteFavourites":
			favourites.getOrDefault(user, new LinkedHashSet<>()).remove(text(msg, "sku"));
			return reply("status", "Ok");
		case "DisplayTechSheet": {
			JsonArray sheets = product == null || !product.has("techSheets") ? new JsonArray()
					: product.getAsJsonArray("techSheets");
			if (sheets.size() == 0) {
				return reply("status", "Fail");
			}
			JsonArray files = new JsonArray();
			for (JsonElement sheet : sheets) {
				files.add(reply("fileName", sheet.getAsString()));
			}
			JsonObject techSheet = reply("status", "Ok", "baseUrl", baseUrl() + "files/");
			techSheet.add("files", files);
			return techSheet;
		}
		case "OverrideTypes": {
			JsonObject types = reply("status", "Ok");
			types.add("types", catalogue.get("overrideTypes"));
			return types;
		}
		case "CountProductOptions1": {
			JsonArray options = new JsonArray();
			if (product != null && product.has("options")) {
				for (JsonElement name : product.getAsJsonArray("options")) {
					options.add(reply("name", name.getAsString()));
				}
			}
			JsonObject reply = new JsonObject();
			reply.add("options", options);
			return reply;
		}
		case "ProductOptionValues": {
			Set<String> values = new LinkedHashSet<>();
			for (JsonObject child : children(text(msg, "sku"), msg.getAsJsonObject("options"))) {
				values.add(text(child.getAsJsonObject("choices"), text(msg, "option")));
			}
			return list(text(msg, "option"), new ArrayList<>(values));
		}
		case "FetchChildSKu": {
			List<JsonObject> children = children(text(msg, "sku"), msg.getAsJsonObject("options"));
			return children.size() == 1 ? productReply(children.get(0)) : null;
		}
		case "ListExtra": {
			int level = Integer.parseInt(module.substring("ListExtra".length()));
			JsonArray extras = product == null || !product.has("extras") ? new JsonArray() : product.getAsJsonArray("extras");
			if (level > extras.size()) {
				return list("", new ArrayList<>());
			}
			JsonObject extra = extras.get(level - 1).getAsJsonObject();
			return list(text(extra, "title"), strings(extra.getAsJsonArray("values")));
		}
		case "PrePlus1":
			return prePlus(product);
		case "CheckForExistingSku": {
			String key = String.join("|", strings(msg.getAsJsonArray("features")));
			JsonObject variants = product == null ? null : product.getAsJsonObject("variants");
			if (variants == null || !variants.has(key)) {
				return reply("result", "FeatureNotExist", "title", "Not available",
						"message", "No product has " + key.replace("|", ", "));
			}
			JsonObject variant = product(variants.get(key).getAsString());
			JsonObject reply = productReply(variant);
			reply.addProperty("result", "FeatureExist");
			reply.addProperty("imageUrl", text(variant, "image"));
			reply.addProperty("imageBaseUrl", baseUrl() + "files/");
			return reply;
		}
		case "NotifyUser": {
			JsonArray messages = new JsonArray();
			JsonObject all = catalogue.getAsJsonObject("messages");
			if (all.has(user)) {
				for (JsonElement message : all.getAsJsonArray(user)) {
					if (delivered.add(user + "/" + text(message.getAsJsonObject(), "id"))) {
						messages.add(message);
					}
				}
			}
			JsonObject reply = reply("status", "Ok");
			reply.add("messages", messages);
			return reply;
		}
		case "CompanySearch": {
			JsonArray found = new JsonArray();
			for (JsonElement company : catalogue.getAsJsonArray("companies")) {
				boolean matches = true;
				for (String field : new String[] {"name", "registrationNumber", "vatNumber", "website"}) {
					String wanted = text(msg, field.equals("name") ? "companyName" : field).toLowerCase();
					matches &= text(company.getAsJsonObject(), field).toLowerCase().contains(wanted);
				}
				if (matches) {
					found.add(company);
				}
			}
			return found;
		}
		default:
			return null;
		}
	}

	private JsonObject prePlus(JsonObject product) {
		if (product == null) {
			return reply("status", "Fail", "autoSelect", "N", "title", "PrePlus", "message", "Unknown product",
					"buttonText", "Ok");
		}
		if (!product.has("prePlus")) {
			return reply("status", "Ok", "autoSelect", "N", "featureType", "");
		}
		JsonObject prePlus = product.getAsJsonObject("prePlus");
		JsonObject reply = reply("status", "Ok", "autoSelect", text(prePlus, "autoSelect"), "featureType",
				text(prePlus, "type"), "prePlusId", text(prePlus, "id"));
		reply.add("selectFirst", prePlus.get("selectFirst"));
		reply.add("features", prePlus.get("features"));
		return reply;
	}

	/** Why the line can't be priced or added, or null when it can. */
	private String problem(JsonObject product, JsonObject msg) {
		if (product == null) {
			return "Unknown product " + text(msg, "sku");
		}
		BigDecimal quantity = number(text(msg, "quantity"));
		if (quantity == null || quantity.signum() <= 0) {
			return "The quantity must be a positive number";
		}
		BigDecimal stock = product.get("stock").getAsBigDecimal();
		if (quantity.multiply(factor(product, text(msg, "sellingUnit"))).compareTo(stock) > 0) {
			return "Only " + stock.toPlainString() + " in stock";
		}
		return null;
	}

	/**
	 * The price of a line: the unit price times the selling unit's factor (or the seller price per
	 * unit for override type PRICE, less the seller's percent for DISC), times the quantity, less
	 * the promotion's percent; gross adds VAT.
	 */
	private JsonObject price(String user, JsonObject product, JsonObject msg) {
		String problem = problem(product, msg);
		if (problem != null) {
			return reply("status", "Fail", "title", "Price", "message", problem, "priceBreaks", "N",
					"favourite", "N", "techSheetCount", "0");
		}
		String unitCode = text(msg, "sellingUnit");
		BigDecimal unitPrice = product.get("unitPrice").getAsBigDecimal().multiply(factor(product, unitCode));
		BigDecimal sellerPrice = number(text(msg, "sellerPrice"));
		String priceCode = "LIST";
		if (sellerPrice != null && "PRICE".equals(text(msg, "type"))) {
			unitPrice = sellerPrice;
			priceCode = "OVERRIDE";
		} else if (sellerPrice != null && "DISC".equals(text(msg, "type"))) {
			unitPrice = percentOff(unitPrice, sellerPrice);
			priceCode = "OVERRIDE";
		}
		JsonObject promotions = catalogue.getAsJsonObject("promotions");
		String promo = text(msg, "code1").toUpperCase();
		BigDecimal percent = promotions.has(promo) ? promotions.get(promo).getAsBigDecimal() : BigDecimal.ZERO;
		BigDecimal net = percentOff(unitPrice.multiply(number(text(msg, "quantity"))), percent);
		int sheets = product.has("techSheets") ? product.getAsJsonArray("techSheets").size() : 0;
		boolean favourite = favourites.getOrDefault(user, Set.of()).contains(text(product, "sku"));
		return reply("status", "Ok", "priceValue", money(net), "basePrice", money(unitPrice), "baseUnit", text(unit(product, unitCode), "name"),
				"code1", percent.toPlainString(), "priceBreaks", text(product, "priceBreaks"),
				"favourite", favourite ? "Y" : "N", "techSheetCount", String.valueOf(sheets),
				"label1", "Unit price", "value1", money(unitPrice), "label2", "Discount", "value2",
				percent.toPlainString() + "%", "label3", "Line total", "value3", money(net), "priceCode", priceCode,
				"condType", "PR00", "netPrice", money(net), "grossPrice", money(net.multiply(VAT)));
	}

	private static BigDecimal percentOff(BigDecimal amount, BigDecimal percent) {
		return amount.multiply(BigDecimal.valueOf(100).subtract(percent)).divide(BigDecimal.valueOf(100));
	}

	private static String money(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static BigDecimal number(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The product's selling unit of that code, or null. */
	private static JsonObject unit(JsonObject product, String unitCode) {
		for (JsonElement unit : product.getAsJsonArray("units")) {
			if (text(unit.getAsJsonObject(), "code").equals(unitCode)) {
				return unit.getAsJsonObject();
			}
		}
		return null;
	}

	/** How many base units the selling unit holds; 1 for an unknown unit. */
	private static BigDecimal factor(JsonObject product, String unitCode) {
		JsonObject unit = unit(product, unitCode);
		return unit == null ? BigDecimal.ONE : unit.get("factor").getAsBigDecimal();
	}

	private JsonObject product(String sku) {
		for (JsonElement product : catalogue.getAsJsonArray("products")) {
			if (text(product.getAsJsonObject(), "sku").equalsIgnoreCase(sku)) {
				return product.getAsJsonObject();
			}
		}
		return null;
	}

	/** The child products of the product (or of its parent) that have every given choice. */
	private List<JsonObject> children(String sku, JsonObject chosen) {
		JsonObject product = product(sku);
		String parent = product != null && product.has("parent") ? text(product, "parent") : sku;
		List<JsonObject> children = new ArrayList<>();
		for (JsonElement element : catalogue.getAsJsonArray("products")) {
			JsonObject child = element.getAsJsonObject();
			boolean matches = text(child, "parent").equalsIgnoreCase(parent);
			for (String option : chosen.keySet()) {
				matches &= text(chosen, option).equals(text(child.getAsJsonObject("choices"), option));
			}
			if (matches) {
				children.add(child);
			}
		}
		return children;
	}

	private JsonObject productReply(JsonObject product) {
		JsonObject unit = product.getAsJsonArray("units").get(0).getAsJsonObject();
		return reply("sku", text(product, "sku"), "productName", text(product, "name"), "stock",
				product.get("stock").getAsString(), "basePrice", text(product, "unitPrice"), "baseUnit", text(unit, "name"));
	}

	private static JsonObject list(String title, List<String> values) {
		JsonObject reply = reply("title", title);
		reply.add("values", new Gson().toJsonTree(values));
		return reply;
	}

	private static List<String> strings(JsonArray array) {
		List<String> strings = new ArrayList<>();
		for (JsonElement element : array) {
			strings.add(element.getAsString());
		}
		return strings;
	}

	private static String text(JsonObject object, String key) {
		JsonElement value = object == null ? null : object.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static JsonObject reply(String... keysAndValues) {
		JsonObject reply = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			reply.addProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		return reply;
	}
}
