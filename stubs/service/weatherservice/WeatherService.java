package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.shredzone.commons.suncalc.MoonIllumination;
import org.shredzone.commons.suncalc.SunTimes;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the weather, autocomplete and time services that the app calls, which can't be
 * reached from here: one HTTP server on 127.0.0.1. It knows the places in stubs/service/places.tsv
 * and computes each answer from the place and the clock: temperatures from the place's yearly mean,
 * the season and the hour, the sky and precipitation from a hash of the place, the day and the
 * hour, sun and moon from commons-suncalc. Point the app at it with the system property
 * solar.services set to url().
 */
public class WeatherService implements HttpHandler {

	static class Place {
		String name, type, zmw, city, state, country, iso, tz;
		double lat, lon, mean, swing, wetness;
	}

	private final List<Place> places = new ArrayList<Place>();
	private HttpServer server;

	public static WeatherService start() throws IOException {
		WeatherService service = new WeatherService();
		for (String line : Files.readAllLines(new File("stubs/service/places.tsv").toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty())
				continue;
			String[] f = line.split("\t", -1);
			Place p = new Place();
			p.name = f[0];
			p.type = f[1];
			p.zmw = f[2];
			p.city = f[3];
			p.state = f[4];
			p.country = f[5];
			p.iso = f[6];
			p.tz = f[7];
			p.lat = Double.parseDouble(f[8]);
			p.lon = Double.parseDouble(f[9]);
			p.mean = Double.parseDouble(f[10]);
			p.swing = Double.parseDouble(f[11]);
			p.wetness = Double.parseDouble(f[12]);
			service.places.add(p);
		}
		// Binding port 0 on the loopback address lets the system pick a free port that only this
		// machine can reach, unlike the remote services it replaces, so the app can find it only
		// through url() after start.
		service.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		service.server.createContext("/", service);
		service.server.start();
		return service;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body;
		int status = 200;
		try {
			if (path.startsWith("/api/")) {
				body = forecast(path).toString();
			} else if (path.equals("/aq")) {
				body = autocomplete(exchange.getRequestURI().getRawQuery()).toString();
			} else if (path.equals("/TimeService/V1/getTime")) {
				// The timestamp is this machine's own clock in epoch seconds rather than a remote
				// time source's.
				body = "<Result><Timestamp>" + Instant.now().getEpochSecond() + "</Timestamp></Result>";
			} else {
				status = 404;
				body = "not found";
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e);
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * Places whose name starts with the query, countries included, as the app's search sees them.
	 */
	JSONObject autocomplete(String rawQuery) throws Exception {
		String query = "";
		for (String param : rawQuery.split("&")) {
			if (param.startsWith("query="))
				query = URLDecoder.decode(param.substring(6), "UTF-8").toLowerCase();
		}
		JSONArray results = new JSONArray();
		for (Place p : places) {
			if (query.length() > 0 && p.name.toLowerCase().startsWith(query)) {
				results.put(new JSONObject().put("name", p.name).put("type", p.type).put("c", p.iso).put("zmw", p.zmw)
						.put("tz", p.tz).put("tzs", ZoneId.of(p.tz).getRules().getOffset(Instant.now()).toString())
						.put("l", "/q/zmw:" + p.zmw));
			}
		}
		return new JSONObject().put("RESULTS", results);
	}

	/**
	 * The forecast of the place that l names: "q/zmw:..." or the nearest city to "q/lat,lon",
	 * within about a hundred kilometres.
	 */
	JSONObject forecast(String path) throws Exception {
		String l = path.substring(path.indexOf("pws:1/") + 6).replaceAll("^/+", "").replaceAll("\\.json$", "");
		Place place = null;
		if (l.startsWith("q/zmw:")) {
			for (Place p : places)
				if (p.type.equals("city") && p.zmw.equals(l.substring(6)))
					place = p;
		} else if (l.startsWith("q/")) {
			String[] coords = l.substring(2).split(",");
			double lat = Double.parseDouble(coords[0]), lon = Double.parseDouble(coords[1]), best = 1;
			for (Place p : places) {
				double distance = Math.hypot(p.lat - lat, (p.lon - lon) * Math.cos(Math.toRadians(lat)));
				if (p.type.equals("city") && distance < best) {
					best = distance;
					place = p;
				}
			}
		}
		if (place == null)
			return new JSONObject().put("response", new JSONObject().put("error", "location not found: " + l));

		ZoneId zone = ZoneId.of(place.tz);
		ZonedDateTime now = ZonedDateTime.now(zone);
		JSONObject root = new JSONObject();
		root.put("location", new JSONObject().put("type", "CITY").put("country", place.iso)
				.put("country_iso3166", place.iso).put("country_name", place.country).put("state", place.state)
				.put("city", place.city).put("tz_short", zone.getRules().getOffset(now.toInstant()).toString())
				.put("tz_long", place.tz).put("lat", String.valueOf(place.lat)).put("lon", String.valueOf(place.lon))
				.put("zip", place.zmw.substring(0, 5)).put("magic", "1").put("wmo", place.zmw.substring(8))
				.put("l", "/q/zmw:" + place.zmw));

		double temp = temperature(place, now);
		String[] sky = sky(place, now, temp);
		root.put("current_observation", new JSONObject()
				.put("display_location", new JSONObject().put("city", place.city).put("state_name", place.state)
						.put("country", place.iso))
				.put("weather", sky[0]).put("icon", sky[1]).put("temp_f", round1(temp)).put("temp_c", round1(celsius(temp)))
				.put("feelslike_f", round1(feelsLike(temp))).put("feelslike_c", round1(celsius(feelsLike(temp))))
				.put("observation_epoch", now.toEpochSecond()).put("local_epoch", now.toEpochSecond())
				.put("local_tz_long", place.tz).put("station_id", "P" + place.zmw.replace(".", "")));

		JSONArray hourly = new JSONArray();
		ZonedDateTime hour = now.truncatedTo(ChronoUnit.HOURS).plusHours(1);
		for (int i = 0; i < 36; i++, hour = hour.plusHours(1)) {
			double t = temperature(place, hour);
			String[] s = sky(place, hour, t);
			hourly.put(new JSONObject()
					.put("FCTTIME", new JSONObject().put("mday", String.valueOf(hour.getDayOfMonth()))
							.put("hour", String.valueOf(hour.getHour())).put("epoch", String.valueOf(hour.toEpochSecond())))
					.put("temp", degrees(t)).put("feelslike", degrees(feelsLike(t))).put("condition", s[0])
					.put("icon", s[1]).put("sky", s[2]));
		}
		root.put("hourly_forecast", hourly);

		JSONArray days = new JSONArray();
		for (int d = 0; d < 4; d++) {
			ZonedDateTime day = now.truncatedTo(ChronoUnit.DAYS).plusDays(d);
			double high = -1000, low = 1000;
			for (int h = 0; h < 24; h++) {
				double t = temperature(place, day.plusHours(h));
				high = Math.max(high, t);
				low = Math.min(low, t);
			}
			days.put(new JSONObject().put("date", new JSONObject().put("day", day.getDayOfMonth()))
					.put("high", new JSONObject().put("fahrenheit", String.valueOf(Math.round(high)))
							.put("celsius", String.valueOf(Math.round(celsius(high)))))
					.put("low", new JSONObject().put("fahrenheit", String.valueOf(Math.round(low)))
							.put("celsius", String.valueOf(Math.round(celsius(low)))))
					.put("icon", sky(place, day.plusHours(14), temperature(place, day.plusHours(14)))[1]));
		}
		root.put("forecast", new JSONObject().put("simpleforecast", new JSONObject().put("forecastday", days)));

		SunTimes sun = SunTimes.compute().on(now.truncatedTo(ChronoUnit.DAYS)).at(place.lat, place.lon).timezone(zone)
				.execute();
		MoonIllumination moon = MoonIllumination.compute().on(now).execute();
		ZonedDateTime rise = sun.getRise() != null ? sun.getRise() : now.truncatedTo(ChronoUnit.DAYS).plusHours(6);
		ZonedDateTime set = sun.getSet() != null ? sun.getSet() : now.truncatedTo(ChronoUnit.DAYS).plusHours(18);
		root.put("moon_phase", new JSONObject()
				.put("percentIlluminated", String.valueOf(Math.round(moon.getFraction() * 100)))
				.put("ageOfMoon", String.valueOf(Math.round((moon.getPhase() + 180) / 360 * 29.53)))
				.put("current_time", hourMinute(now)).put("sunrise", hourMinute(rise.withZoneSameInstant(zone)))
				.put("sunset", hourMinute(set.withZoneSameInstant(zone))));
		return root;
	}

	/**
	 * Fahrenheit: the yearly mean, a seasonal swing that peaks in late July (a negative swing for
	 * the southern half), up to 8 degrees either way from day to day, and a daily swing of 12
	 * degrees that peaks at 15:00.
	 */
	static double temperature(Place place, ZonedDateTime time) {
		double season = -Math.cos(2 * Math.PI * (time.getDayOfYear() - 20) / 365.0);
		double front = hash(place.zmw + time.toLocalDate()) * 16 - 8;
		double day = -Math.cos(2 * Math.PI * (time.getHour() + time.getMinute() / 60.0 - 3) / 24);
		return place.mean + place.swing * season + front + 6 * day;
	}

	/**
	 * Condition, icon and sky cover for a place's three-hour block, from a hash of the place and
	 * the block: the wetter the place, the more often it rains, snows below freezing, and storms
	 * when warm.
	 */
	static String[] sky(Place place, ZonedDateTime time, double temp) {
		long block = time.toLocalDate().toEpochDay() * 8 + time.getHour() / 3;
		double h = hash(place.zmw + block);
		if (h < place.wetness * 0.2)
			return temp >= 60 ? new String[] { "Thunderstorm", "tstorms", "100" }
					: temp <= 32 ? new String[] { "Snow", "snow", "100" } : new String[] { "Rain", "rain", "100" };
		if (h < place.wetness * 0.4)
			return temp <= 32 ? new String[] { "Light Snow", "snow", "95" } : new String[] { "Light Rain", "rain", "95" };
		if (h < 0.3 + place.wetness * 0.4)
			return new String[] { "Overcast", "cloudy", "90" };
		if (h < 0.5 + place.wetness * 0.3)
			return new String[] { "Partly Cloudy", "partlycloudy", "40" };
		return new String[] { "Clear", "clear", "5" };
	}

	/**
	 * A number from 0 to 1 that a key always gives, spread evenly over the keys.
	 */
	static double hash(String key) {
		long h = key.hashCode() * 0x9E3779B97F4A7C15L;
		h = (h ^ (h >>> 29)) * 0xBF58476D1CE4E5B9L;
		h ^= h >>> 32;
		return (h >>> 11) / (double) (1L << 53);
	}

	static double feelsLike(double temp) {
		return temp < 50 ? temp - 4 : temp > 80 ? temp + 3 : temp;
	}

	static double celsius(double fahrenheit) {
		return (fahrenheit - 32) * 5 / 9;
	}

	static double round1(double value) {
		return Math.round(value * 10) / 10.0;
	}

	static JSONObject degrees(double fahrenheit) throws Exception {
		return new JSONObject().put("english", String.valueOf(Math.round(fahrenheit))).put("metric",
				String.valueOf(Math.round(celsius(fahrenheit))));
	}

	static JSONObject hourMinute(ZonedDateTime time) throws Exception {
		return new JSONObject().put("hour", String.valueOf(time.getHour())).put("minute",
				String.valueOf(time.getMinute()));
	}
}
