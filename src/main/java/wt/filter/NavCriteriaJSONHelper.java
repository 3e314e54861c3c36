package wt.filter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;
import wt.vc.config.ConfigSpec;

/**
 * Converts navigation criteria to JSON and back: the attributes by name; each config spec and
 * filter by its class and its stream form (Base64).
 */
public class NavCriteriaJSONHelper {
	/** What a stream form read back may hold: the platform's classes and the JDK's value and collection types. */
	private static final ObjectInputFilter STATE_FILTER = ObjectInputFilter.Config.createFilter("wt.**;java.lang.*;java.util.*;java.sql.Timestamp;!*");

	public String getJSONFromNavigationCriteria(NavigationCriteria navCriteria) throws WTException {
		if (navCriteria == null) {
			return null;
		}
		JsonObject json = new JsonObject();
		json.addProperty("name", navCriteria.getName());
		json.addProperty("applicableType", navCriteria.getApplicableType());
		json.addProperty("applyToTopLevelObject", navCriteria.isApplyToTopLevelObject());
		json.addProperty("centricity", navCriteria.isCentricity());
		json.addProperty("useDefaultForUnresolved", navCriteria.isUseDefaultForUnresolved());
		json.addProperty("sharedToAll", navCriteria.isSharedToAll());
		JsonArray configSpecs = new JsonArray();
		for (ConfigSpec cs : navCriteria.getConfigSpecs()) {
			configSpecs.add(element(cs.getClass(), externalForm(cs)));
		}
		json.add("configSpecs", configSpecs);
		JsonArray filters = new JsonArray();
		for (NavigationFilter2 filter : navCriteria.getFilters()) {
			filters.add(element(filter.getClass(), serialForm(filter)));
		}
		json.add("filters", filters);
		return json.toString();
	}

	/** Sets the attributes the JSON names on the criteria; config specs and filters given replace the criteria's. */
	public NavigationCriteria updateNavigationCriteriaFromJSON(NavigationCriteria navCriteria, String json) throws WTException {
		try {
			JsonObject o = JsonParser.parseString(json).getAsJsonObject();
			if (o.has("name")) {
				navCriteria.setName(string(o.get("name")));
			}
			if (o.has("applicableType")) {
				navCriteria.setApplicableType(string(o.get("applicableType")));
			}
			if (o.has("applyToTopLevelObject")) {
				navCriteria.setApplyToTopLevelObject(o.get("applyToTopLevelObject").getAsBoolean());
			}
			if (o.has("centricity")) {
				navCriteria.setCentricity(o.get("centricity").getAsBoolean());
			}
			if (o.has("useDefaultForUnresolved")) {
				navCriteria.setUseDefaultForUnresolved(o.get("useDefaultForUnresolved").getAsBoolean());
			}
			if (o.has("sharedToAll")) {
				navCriteria.setSharedToAll(o.get("sharedToAll").getAsBoolean());
			}
			if (o.has("configSpecs")) {
				List<ConfigSpec> configSpecs = new ArrayList<ConfigSpec>();
				for (JsonElement e : o.getAsJsonArray("configSpecs")) {
					JsonObject spec = e.getAsJsonObject();
					Class<? extends ConfigSpec> type = Class.forName(spec.get("type").getAsString(), false, NavCriteriaJSONHelper.class.getClassLoader()).asSubclass(ConfigSpec.class);
					ConfigSpec cs = type.getDeclaredConstructor().newInstance();
					ObjectInputStream state = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(spec.get("state").getAsString())));
					state.setObjectInputFilter(STATE_FILTER);
					cs.readExternal(state);
					configSpecs.add(cs);
				}
				navCriteria.setConfigSpecs(configSpecs);
			}
			if (o.has("filters")) {
				Collection<NavigationFilter2> filters = new ArrayList<NavigationFilter2>();
				for (JsonElement e : o.getAsJsonArray("filters")) {
					try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(e.getAsJsonObject().get("state").getAsString())))) {
						in.setObjectInputFilter(STATE_FILTER);
						NavigationFilter2 filter = (NavigationFilter2) in.readObject();
						filter.setNavCriteria(navCriteria);
						filters.add(filter);
					}
				}
				navCriteria.setFilters(filters);
			}
			return navCriteria;
		} catch (WTPropertyVetoException e) {
			throw new WTException(e);
		} catch (ReflectiveOperationException | IOException | RuntimeException e) {
			throw new WTException(e);
		}
	}

	private static String string(JsonElement e) {
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static JsonObject element(Class type, byte[] state) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type.getName());
		o.addProperty("state", Base64.getEncoder().encodeToString(state));
		return o;
	}

	private static byte[] externalForm(Externalizable e) throws WTException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			e.writeExternal(out);
			out.flush();
			return bytes.toByteArray();
		} catch (IOException ex) {
			throw new WTException(ex);
		}
	}

	private static byte[] serialForm(Object o) throws WTException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(o);
			}
			return bytes.toByteArray();
		} catch (IOException ex) {
			throw new WTException(ex);
		}
	}
}
