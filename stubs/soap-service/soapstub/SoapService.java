/*
 * Stand-in for the app's remote SOAP service, used for tests and the start command. It answers
 * the 26 methods that com.elterio.classes.CallSoap posts, keeps its data in memory and reads its
 * seed data (doctors, articles, midwives) from seed.json beside it.
 *
 * Start command (from the project root, after mvn test-compile):
 *   java -cp target/test-classes:<android-all jar> soapstub.SoapService [seed file]
 */
package soapstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The service. {@link #calls(String)} gives, for each request of a method in the order received,
 * its parameters as name -> text (an empty element gives "").
 */
public class SoapService implements HttpHandler {

	public static final String SEED = "stubs/soap-service/soapstub/seed.json";
	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String DATE_TIME = "MMM dd yyyy h:mma";
	private static final String[] PATIENT_KEYS = { "Patient_Code_int", "Patient_Fname_var",
			"Patient_Mname_var", "Patient_Sname_var", "Patient_Add_var", "Patient_City_int",
			"Patient_district", "Patient_State_int", "Patient_DOB_date", "Patient_Mob_var",
			"Patient_SecPhone_var", "doctor", "Patient_created_date", "Patient_Aadhar_ID_var",
			"Patient_photo_path_var", "cause", "Patient_Edu_var", "Patient_Email", "Midwife" };
	private static final String[] PREGNANCY_KEYS = { "Patient_Code_int", "Patient_Gravidity_int",
			"Patient_Parity_int", "Patient_Abortions_int", "Patient_Still_Births_var",
			"Patient_living_children_int", "Children_info", "Patient_Pregnancy_interval_int", "Nature",
			"Patient_LMP_date", "Patient_EDD_date", "Patient_Gest_age_int", "Patient_illness_var",
			"Patient_first_checkup_date", "Patient_Contra_know_var", "Patient_Contra_var",
			"Patient_Contra_use_var", "Patient_Is_high_risk_var", "Patient_Created_date" };

	private final HttpServer server;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final JSONObject seed;
	private final Map<String, List<Map<String, String>>> calls = new HashMap<>();
	/* Patients and pregnancy 1 by patient code; keys starting with "_" are never sent */
	private final Map<String, JSONObject> patients = new LinkedHashMap<>();
	private final Map<String, JSONObject> pregnancies = new HashMap<>();
	private final List<JSONObject> tests = new ArrayList<>();
	private final List<JSONObject> messages = new ArrayList<>();
	/* Newest first */
	private final List<JSONObject> outcomes = new ArrayList<>();
	private int nextId = 1;

	private SoapService(int port, String seedFile) throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), "UTF-8"));
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this);
		server.setExecutor(executor);
		server.start();
	}

	/** Starts a freshly seeded service on localhost:port, seeded from {@link #SEED} */
	public static SoapService start(int port) throws Exception {
		return start(port, SEED);
	}

	public static SoapService start(int port, String seedFile) throws Exception {
		return new SoapService(port, seedFile);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public synchronized List<Map<String, String>> calls(String method) {
		List<Map<String, String>> list = calls.get(method);
		return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
	}

	public static void main(String[] args) throws Exception {
		start(8089, args.length > 0 ? args[0] : SEED);
		System.out.println("SOAP stand-in listening on http://localhost:8089/Service.asmx");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String method = "", xml;
		int status = 200;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Node body = factory.newDocumentBuilder().parse(exchange.getRequestBody())
					.getElementsByTagNameNS(SOAP, "Body").item(0);
			Element request = firstElement(body.getFirstChild());
			method = request.getLocalName();
			Map<String, String> p = new LinkedHashMap<>();
			for (Element e = firstElement(request.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
				p.put(e.getLocalName(), e.getTextContent());
			}
			String result = answer(method, p);
			xml = "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
					+ escape(result) + "</" + method + "Result></" + method + "Response>";
		} catch (Exception e) {
			status = 500;
			xml = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(e.toString())
					+ "</faultstring></soap:Fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP
				+ "\"><soap:Body>" + xml + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private synchronized String answer(String method, Map<String, String> p) throws Exception {
		List<Map<String, String>> list = calls.get(method);
		if (list == null) {
			calls.put(method, list = new ArrayList<>());
		}
		list.add(p);
		JSONObject pt = patients.get(p.get(p.containsKey("user_id") ? "user_id" : "patient_code"));
		switch (method) {
		case "Call":
		case "patientRegristration": {
			String code = p.get("user_id"), login = p.get(method.equals("Call") ? "user_name" : "login_name");
			JSONObject other = byLogin(login);
			// Call may come with no doctor: a patient registering herself in rural mode names none
			boolean noDoctor = method.equals("Call") && p.get("doctor_id").isEmpty();
			if (!noDoctor && doctor(p.get("doctor_id")) == null || other != null && !other.getString("Patient_Code_int").equals(code)) {
				return reply("0", "message", "Invalid Doctor ID or login name already in use").toString();
			}
			pt = patient(code);
			set(pt, p, "Patient_Fname_var", "first_name", "Patient_Mname_var", "middle_name",
					"Patient_Sname_var", "surname", "Patient_Add_var", "address", "Patient_City_int", "town",
					"Patient_State_int", "state", "Patient_district", "district", "Patient_DOB_date", "date_of_birth",
					"Patient_Mob_var", "contact_number", "Patient_photo_path_var", "image", "doctor", "doctor_id",
					"_password", "password", "_country", "country");
			pt.put("_login", login);
			if (method.equals("Call")) {
				set(pt, p, "Patient_Aadhar_ID_var", "adhar_id", "Patient_SecPhone_var", "alt_cont_num",
						"_pin", "pin_number", "Midwife", "midwifeID", "Patient_created_date", "created_date");
				pt.put("Patient_Age_int", p.get("age").isEmpty() ? JSONObject.NULL : p.get("age"));
			} else {
				set(pt, p, "_pin", "pin", "Patient_SecPhone_var", "second_phone", "Patient_Email", "email",
						"Patient_Edu_var", "education", "_eating", "eating");
				pt.put("Alcoholic", bool(p, "drinking")).put("Smoking", bool(p, "smoking"));
			}
			return reply("1", "message", "Patient Registered Successfully").toString();
		}
		case "AuthenticateCall": {
			pt = byLogin(p.get("username"));
			if (pt == null || !pt.getString("_password").equals(p.get("password"))) {
				return reply("0").toString();
			}
			JSONObject doc = doctor(pt.getString("doctor"));
			return reply("1", "usercode", arr(obj("usercode_type", "2")),
					"firsttable", arr(obj("patient_code", pt.getString("Patient_Code_int"))),
					"secondtable", arr(doc != null ? doc : doctor("ElteRio"))).toString();
		}
		case "primaryInfo_Call": {
			if (pt == null) {
				return reply("0", "message", "Unknown patient").toString();
			}
			JSONObject pg = pregnancy(p.get("patient_code"));
			set(pg, p, "Patient_Gravidity_int", "gravidity", "Patient_Parity_int", "parity",
					"Patient_Abortions_int", "abortion", "Patient_Still_Births_var", "still_birth",
					"Patient_living_children_int", "living_children", "Nature", "previous_delivery_nature",
					"Patient_Pregnancy_interval_int", "pregnancy_interval", "Patient_LMP_date", "lmp",
					"Patient_EDD_date", "edd", "Patient_Gest_age_int", "gestational_age",
					"Patient_illness_var", "any_illness", "Patient_first_checkup_date", "date_first_checkup",
					"Patient_Contra_know_var", "contraceptive_knowledge", "Patient_Contra_var", "contraceptive_type",
					"Patient_Contra_use_var", "contraceptive_use_frequency", "Patient_Is_high_risk_var", "is_high_risk");
			pg.put("Patient_Is_First_Child", bool(p, "is_first_pregnancy"))
					.put("Children_info", p.get("child_age_list") + "," + p.get("child_sex_list"));
			pt.put("Is_HighRisk", p.get("is_high_risk").contains("Yes"));
			return reply("1", "message", "Primary Information Saved Successfully").toString();
		}
		case "GetPIChildInfo": {
			JSONArray children = new JSONArray();
			JSONObject pg = pregnancies.get(p.get("patient_code"));
			String[] info = pg == null ? new String[0] : pg.getString("Children_info").split(",");
			for (int i = 0; info.length == 2 && i < info[0].split("~").length; i++) {
				String[] sexes = info[1].split("~");
				children.put(obj("Age", info[0].split("~")[i], "Sex", i < sexes.length ? sexes[i] : ""));
			}
			return reply("1", "ChildInfo", children).toString();
		}
		case "getPatientInfo": {
			if (pt == null) {
				return reply("0").toString();
			}
			JSONObject pg = pregnancies.get(p.get("patient_code"));
			return reply("1", "Patient_Primary_Info", arr(info(pt)),
					"Patient_Pregnancy_detail", pg == null ? new JSONArray() : arr(pg)).toString();
		}
		case "getPatientTests": {
			List<String> known = Arrays.asList(p.get("known_ids").replace(" ", "").split(","));
			JSONArray found = new JSONArray();
			for (JSONObject t : tests) {
				if (t.getString("Patient_Code").equals(p.get("patient_code")) && !known.contains(t.getString("Test_ID"))) {
					found.put(t);
				}
			}
			return reply("1", "PatientsTest", found).toString();
		}
		case "savePatientTests": {
			long ms = millis(p.get("created"));
			int id = nextId++;
			tests.add(obj("Patient_Code", p.get("patient_code"), "Test_ID", id,
					"Test_Type", Integer.parseInt(p.get("test_type")), "Test_Value", p.get("value"),
					"Created_Date", "/Date(" + ms + ")/"));
			return reply("1", "Test_ID", id).toString();
		}
		case "AllGraphCall":
			return graph(p.get("patient_code")).toString();
		case "getAllArticles":
			// With no articles the status is "0"
			return obj("result", arr(obj("status", seed.getJSONArray("articles").length() > 0 ? "1" : "0")),
					"Table", seed.getJSONArray("articles")).toString();
		case "updatePassword": {
			pt = byLogin(p.get("login_name"));
			if (pt == null || !pt.getString("_password").equals(p.get("old_password"))) {
				return reply("0").toString();
			}
			pt.put("_password", p.get("new_password"));
			return reply("1").toString();
		}
		case "sendVoiceMsg": {
			long ms = System.currentTimeMillis();
			for (Locale locale : new Locale[] { Locale.getDefault(), Locale.ENGLISH }) {
				try {
					ms = new SimpleDateFormat("dd/MM/yyyy hh:mm a", locale).parse(p.get("sent_date")).getTime();
					break;
				} catch (ParseException e) {
					// the receive time stays
				}
			}
			messages.add(new JSONObject(p).put("_ms", ms).put("_delivered", false));
			return reply("1").toString();
		}
		case "getVoiceMsg": {
			JSONArray found = new JSONArray();
			for (JSONObject m : undelivered(p.get("my_user_id"), p.get("my_user_type"))) {
				if (m.getString("from_user_id").equals(p.get("other_user_id"))
						&& m.getString("from_user_type").equals(p.get("other_user_type"))) {
					m.put("_delivered", true);
					found.put(obj("name", name(m.getString("from_user_id")), "msg_typ", m.getString("mode"),
							"sentdate", format(DATE_TIME, m.getLong("_ms")), "voice_msg", m.getString("message")));
				}
			}
			return reply("1", "voicemsg", found).toString();
		}
		case "getVoiceMsgNotifications": {
			Set<String> senders = new LinkedHashSet<>();
			JSONArray found = new JSONArray();
			for (JSONObject m : undelivered(p.get("user_id"), p.get("user_type"))) {
				if (senders.add(m.getString("from_user_id") + "\n" + m.getString("from_user_type"))) {
					found.put(obj("from_user_id", m.getString("from_user_id"), "from_user_type", m.getString("from_user_type")));
				}
			}
			return reply("1", "voicemsg", found).toString();
		}
		case "UpdatePatient": {
			JSONArray pairs = new JSONArray(p.get("keyValueJsonArray"));
			Map<String, Object> patch = new LinkedHashMap<>();
			for (int i = 0; i < pairs.length(); i++) {
				JSONObject pair = pairs.getJSONObject(i);
				patch.put(pair.getString("key"), pair.has("value") ? pair.get("value").toString() : JSONObject.NULL);
			}
			pt = patients.get(String.valueOf(patch.remove("Patient_Code_int")));
			if (pt == null || patch.containsKey("Doctor") && doctor(String.valueOf(patch.get("Doctor"))) == null) {
				return reply("0").toString();
			}
			for (Map.Entry<String, Object> e : patch.entrySet()) {
				String key = e.getKey();
				Object value = e.getValue();
				if (key.equals("Patient_DOB_date") && value.toString().matches("\\d+-\\d+-\\d+")) {
					String[] mdy = value.toString().split("-");
					value = mdy[1] + "-" + mdy[0] + "-" + mdy[2];
				}
				pt.put(key.equals("Pincode") ? "_pin" : key.equals("Doctor") ? "doctor" : key, value);
			}
			age(pt);
			return reply("1").toString();
		}
		case "getQrCodeDetails": {
			JSONObject doc = doctor(p.get("code").replaceFirst("^:", ""));
			return doc == null ? obj("status", "0").toString() : obj("status", "1", "doctor", arr(obj(
					"Doc_Code", doc.getString("doctor_code"), "Name", doc.getString("doctor_fname") + " "
							+ doc.getString("doctor_lname"), "Doc_MobNo", doc.getString("doctor_mobileno")))).toString();
		}
		case "synchronizePatientList": {
			List<String> known = Arrays.asList(p.get("known_ids").replace("'", "").replace(" ", "").split(","));
			JSONArray infos = new JSONArray(), pregs = new JSONArray(), rest = new JSONArray();
			for (JSONObject patient : patients.values()) {
				String code = patient.getString("Patient_Code_int");
				if (patient.getString("doctor").equals(p.get("doctor_id")) && !known.contains(code)
						&& (p.get("midwife_id").equals("0") || patient.getString("Midwife").equals(p.get("midwife_id")))) {
					JSONObject pg = pregnancies.get(code);
					if (pg == null) {
						rest.put(info(patient));
					} else {
						infos.put(info(patient));
						pregs.put(new JSONObject(pg.toString()).put("Patient_Outcome", !outcomes(code, null).isEmpty()));
					}
				}
			}
			for (int i = 0; i < rest.length(); i++) {
				infos.put(rest.get(i));
			}
			return infos.length() == 0 ? reply("0").toString()
					: reply("1", "Patient_Primary_Info", infos, "Patient_Pregnancy_detail", pregs).toString();
		}
		case "getAllMidWifes": {
			JSONArray found = new JSONArray(), all = seed.getJSONArray("midwives");
			for (int i = 0; i < all.length(); i++) {
				if (p.get("doctor_id").equals("0") || all.getJSONObject(i).getString("doctor").equals(p.get("doctor_id"))) {
					found.put(all.getJSONObject(i));
				}
			}
			return reply("1", "AllMidwife", found).toString();
		}
		case "saveOutCome": {
			int biid = nextId++, type = Integer.parseInt(p.get("birth_type"));
			JSONObject o = obj("BIID", biid, "Patient_Code", p.get("patient_code"),
					"Pregnancy_id", Integer.parseInt(p.get("pregnancy_id")),
					"DateOfDelivery", format(DATE_TIME, millis(p.get("date_of_delivery"))),
					"Place", p.get("place"), "Type_of_Delivery", p.get("type_of_delivery"),
					"Complications", p.get("complications"), "Live", type == 1, "Stillbirth", type == 2,
					"Abortion", type == 3, "Birthweight", p.get("weight"), "SexofChild", p.get("sex"),
					"OutcomeMarkedDate", format(DATE_TIME, millis(p.get("created_date"))));
			outcomes.add(0, o);
			return reply("1", "BIID", biid).toString();
		}
		case "UpdateOutcome": {
			// Read as lenient JSON: single quotes, and \' inside a value
			Map<String, String> f = new HashMap<>();
			JSONArray pairs = new JSONArray(p.get("request"));
			for (int i = 0; i < pairs.length(); i++) {
				f.put(pairs.getJSONObject(i).getString("key"), pairs.getJSONObject(i).getString("value"));
			}
			for (JSONObject o : outcomes) {
				if (o.getString("BIID").equals(f.get("BIID"))) {
					set(o, f, "Place", "Place", "Type_of_Delivery", "Type1", "Complications", "Complications",
							"Birthweight", "Birthweight", "SexofChild", "SexofChild");
					o.put("Live", "1".equals(f.get("Live"))).put("Stillbirth", "2".equals(f.get("Stillbirth")))
							.put("Abortion", "3".equals(f.get("Abortion")));
					try {
						o.put("DateOfDelivery", format(DATE_TIME,
								new SimpleDateFormat("MM-dd-yyyy").parse(f.get("Dateofdelivery")).getTime()));
					} catch (Exception e) {
						// the stored date stays
					}
					return reply("1").toString();
				}
			}
			return reply("0").toString();
		}
		case "GetOutcome": {
			List<JSONObject> found = outcomes(p.get("patient_code"), p.get("pregnancy_id"));
			return found.isEmpty() ? reply("0").toString() : reply("1", "OutcomeInfo", new JSONArray(found)).toString();
		}
		case "registerPatient": {
			if (doctor(p.get("doctor_id")) == null) {
				return reply("0").toString();
			}
			pt = patient(p.get("user_id"));
			set(pt, p, "Patient_Fname_var", "first_name", "Patient_Mname_var", "middle_name",
					"Patient_Sname_var", "surname", "Patient_Mob_var", "contact_number",
					"Patient_photo_path_var", "image", "doctor", "doctor_id", "Patient_created_date", "created_date");
			pt.put("Is_HighRisk", p.get("high_risk").contains("Yes"));
			age(pt);
			JSONObject pg = pregnancy(p.get("user_id"));
			set(pg, p, "Patient_Gravidity_int", "gravida", "Patient_Parity_int", "parity",
					"Patient_Abortions_int", "abortion", "Patient_Still_Births_var", "still_birth",
					"Patient_living_children_int", "living_children", "Nature", "nature", "Patient_LMP_date", "date_lmp",
					"Patient_first_checkup_date", "date_first_checkup", "Patient_Is_high_risk_var", "high_risk",
					"Patient_Created_date", "created_date");
			pg.put("Patient_Is_First_Child", bool(p, "first_pregnancy"));
			return reply("1").toString();
		}
		case "UpdatePatientInfo": {
			if (pt == null) {
				return reply("0").toString();
			}
			set(pt, p, "Patient_Fname_var", "first_name", "Patient_Mname_var", "middle_name",
					"Patient_Sname_var", "surname", "Patient_Mob_var", "contact_number", "Patient_photo_path_var", "image",
					"Patient_SecPhone_var", "second_phone", "Patient_Email", "email", "Patient_Aadhar_ID_var", "adhar_id",
					"Patient_Add_var", "address", "Patient_City_int", "town", "Patient_State_int", "state",
					"Patient_district", "district", "_pin", "pin", "Patient_DOB_date", "date_of_birth",
					"Patient_Edu_var", "education", "_eating", "eating");
			pt.put("Alcoholic", bool(p, "drinking")).put("Smoking", bool(p, "smoking"));
			age(pt);
			JSONObject pg = pregnancies.get(p.get("user_id"));
			if (pg != null) {
				pg.put("Children_info", p.get("child_age_list") + "," + p.get("child_sex_list"))
						.put("Patient_Pregnancy_interval_int", p.get("pregnancy_interval"));
			}
			return reply("1").toString();
		}
		case "saveKickCount":
		case "saveRefrenceDoctor":
		case "SaveActions":
			// Write-only: kept in calls(); taken for a patient the service knows
			return reply(pt == null ? "0" : "1").toString();
		default:
			throw new IllegalArgumentException("Unknown method " + method);
		}
	}

	/* Chart arrays from the stored tests: dd-MM-yyyy dates and numeric values only */
	private JSONObject graph(String code) throws Exception {
		JSONObject r = new JSONObject();
		for (String name : new String[] { "Weight", "temperature", "BPCompare", "HB", "FHR", "FundalHeight",
				"UrineProtine", "UrineSugar" }) {
			r.put(name, new JSONArray());
		}
		for (JSONObject t : tests) {
			if (!t.getString("Patient_Code").equals(code)) {
				continue;
			}
			String created = t.getString("Created_Date");
			String date = format("dd-MM-yyyy", Long.parseLong(created.substring(6, created.length() - 2)));
			String[] v = t.getString("Test_Value").split("/", -1);
			switch (t.getInt("Test_Type")) {
			case 1: point(r, "Weight", date, "Weight", v[0]); break;
			case 2: point(r, "temperature", date, "Temperature", v[0]); break;
			case 3: point(r, "HB", date, "HB", v[0]); break;
			case 6: point(r, "FHR", date, "FHR", v[0]); break;
			case 4: point(r, "BPCompare", date, "BPSys", v[0], "BPDia", v.length > 1 ? v[1] : ""); break;
			case 5:
				point(r, "UrineSugar", date, "UrineTest", v[0]);
				point(r, "UrineProtine", date, "UrineProtine", v.length > 1 ? v[1] : "");
				break;
			default:
				break;
			}
		}
		return r;
	}

	private static void point(JSONObject r, String array, String date, String... keyValues) throws Exception {
		JSONObject o = obj("Date", date);
		for (int i = 0; i < keyValues.length; i += 2) {
			try {
				if (Double.parseDouble(keyValues[i + 1]) == -1) {
					return;
				}
			} catch (NumberFormatException e) {
				return;
			}
			o.put(keyValues[i], keyValues[i + 1]);
		}
		r.getJSONArray(array).put(o);
	}

	private JSONObject patient(String code) throws Exception {
		JSONObject pt = patients.get(code);
		if (pt == null) {
			pt = new JSONObject();
			for (String key : PATIENT_KEYS) {
				pt.put(key, "");
			}
			pt.put("Patient_Code_int", code).put("Patient_created_date", format("dd-MM-yyyy", System.currentTimeMillis()))
					.put("Patient_Age_int", JSONObject.NULL).put("Is_HighRisk", false)
					.put("Alcoholic", false).put("Smoking", false).put("_password", "").put("_login", "");
			patients.put(code, pt);
		}
		return pt;
	}

	private JSONObject pregnancy(String code) throws Exception {
		JSONObject pg = pregnancies.get(code);
		if (pg == null) {
			pg = new JSONObject();
			for (String key : PREGNANCY_KEYS) {
				pg.put(key, "");
			}
			pg.put("Patient_Code_int", code).put("Patient_Is_First_Child", false)
					.put("Patient_Created_date", format("dd-MM-yyyy", System.currentTimeMillis()));
			pregnancies.put(code, pg);
		}
		return pg;
	}

	/* The patient as Patient_Primary_Info sends it: no "_" keys, plus isvalid */
	private JSONObject info(JSONObject pt) throws Exception {
		JSONObject o = new JSONObject();
		for (java.util.Iterator<String> keys = pt.keys(); keys.hasNext(); ) {
			String key = keys.next();
			if (!key.startsWith("_")) {
				o.put(key, pt.get(key));
			}
		}
		return o.put("isvalid", pregnancies.containsKey(pt.getString("Patient_Code_int")));
	}

	private JSONObject byLogin(String login) throws Exception {
		if (login == null || login.isEmpty()) {
			return null;
		}
		for (JSONObject pt : patients.values()) {
			if (pt.getString("_login").equals(login)) {
				return pt;
			}
		}
		return null;
	}

	private JSONObject doctor(String code) throws Exception {
		JSONArray doctors = seed.getJSONArray("doctors");
		for (int i = 0; i < doctors.length(); i++) {
			if (doctors.getJSONObject(i).getString("doctor_code").equals(code)) {
				return doctors.getJSONObject(i);
			}
		}
		return null;
	}

	/* A sender's display name: the patient's or doctor's name, else the id */
	private String name(String id) throws Exception {
		JSONObject pt = patients.get(id), doc = doctor(id);
		return pt != null ? (pt.getString("Patient_Fname_var") + " " + pt.getString("Patient_Sname_var")).trim()
				: doc != null ? doc.getString("doctor_fname") + " " + doc.getString("doctor_lname") : id;
	}

	private List<JSONObject> undelivered(String id, String type) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject m : messages) {
			if (!m.getBoolean("_delivered") && m.getString("to_user_id").equals(id) && m.getString("to_user_type").equals(type)) {
				found.add(m);
			}
		}
		return found;
	}

	private List<JSONObject> outcomes(String code, String pregnancyId) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject o : outcomes) {
			if (o.getString("Patient_Code").equals(code) && (pregnancyId == null || o.getString("Pregnancy_id").equals(pregnancyId))) {
				found.add(o);
			}
		}
		return found;
	}

	/* Sets the age in years from a dd-MM-yyyy date of birth, when it has one */
	private static void age(JSONObject pt) throws Exception {
		try {
			Calendar born = Calendar.getInstance(), now = Calendar.getInstance();
			born.setTime(new SimpleDateFormat("dd-MM-yyyy").parse(pt.getString("Patient_DOB_date")));
			int years = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
			if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
				years--;
			}
			pt.put("Patient_Age_int", String.valueOf(years));
		} catch (ParseException e) {
			// no date of birth yet: the age stays
		}
	}

	private static void set(JSONObject target, Map<String, String> p, String... keyParams) throws Exception {
		for (int i = 0; i < keyParams.length; i += 2) {
			String value = p.get(keyParams[i + 1]);
			target.put(keyParams[i], value == null ? "" : value);
		}
	}

	private static boolean bool(Map<String, String> p, String name) {
		return Boolean.parseBoolean(p.get(name));
	}

	private static long millis(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return System.currentTimeMillis();
		}
	}

	private static String format(String pattern, long ms) {
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(ms);
	}

	/* {"result":[{"result_status":status}], key: value, ...} */
	private static JSONObject reply(String status, Object... keyValues) throws Exception {
		JSONObject o = obj("result", arr(obj("result_status", status)));
		for (int i = 0; i < keyValues.length; i += 2) {
			o.put((String) keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	private static JSONObject obj(Object... keyValues) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			o.put((String) keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	private static JSONArray arr(Object... items) {
		JSONArray a = new JSONArray();
		for (Object item : items) {
			a.put(item);
		}
		return a;
	}

	private static Element firstElement(Node node) {
		while (node != null && !(node instanceof Element)) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
