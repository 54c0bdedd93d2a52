package com.elterio.classes;

import com.elterio.activities.MyApplication;
import com.elterio.activities.R;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Client of the app's SOAP web service (SOAP 1.1). Each method posts one request named after
 * the method, with each argument as an element, and returns the text of the method's result
 * element. On any failure it returns the error's text, never null. The service address is the
 * string resource soap_url.
 */
public class CallSoap {

	private static final String NAMESPACE = "http://tempuri.org/";

	public CallSoap() {
	}

	/* Posts the envelope for method with the given name, value pairs; Dates go as epoch ms */
	private String call(String method, Object... params) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < params.length; i += 2) {
				Object value = params[i + 1];
				if (value instanceof Date) {
					value = ((Date) value).getTime();
				}
				String text = value == null ? "" : value.toString().replace("&", "&amp;")
						.replace("<", "&lt;").replace(">", "&gt;");
				body.append('<').append(params[i]).append('>').append(text)
						.append("</").append(params[i]).append('>');
			}
			String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ "<" + method + " xmlns=\"" + NAMESPACE + "\">" + body + "</" + method + ">"
					+ "</soap:Body></soap:Envelope>";

			String url = MyApplication.getApplication().getString(R.string.soap_url);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + method + "\"");
			OutputStream out = connection.getOutputStream();
			out.write(envelope.getBytes("UTF-8"));
			out.close();

			InputStream in = connection.getInputStream();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document reply = factory.newDocumentBuilder().parse(in);
			in.close();
			Node result = reply.getElementsByTagNameNS("*", method + "Result").item(0);
			return result != null ? result.getTextContent() : "No " + method + "Result in the reply";
		} catch (Exception e) {
			return e.toString();
		}
	}

	public String Call(String first_name, String middle_name, String surname, String adhar_id,
			String address, String contact_number, String alt_cont_num, String user_name,
			String password, String date_of_birth, String age, String doctor_id, String town,
			String state, String district, String image, String doctor_name, String doctor_number,
			String country, String pin_number, String user_id, String midwifeID, String created_date) {
		return call("Call", "first_name", first_name, "middle_name", middle_name, "surname", surname,
				"adhar_id", adhar_id, "address", address, "contact_number", contact_number,
				"alt_cont_num", alt_cont_num, "user_name", user_name, "password", password,
				"date_of_birth", date_of_birth, "age", age, "doctor_id", doctor_id, "town", town,
				"state", state, "district", district, "image", image, "doctor_name", doctor_name,
				"doctor_number", doctor_number, "country", country, "pin_number", pin_number,
				"user_id", user_id, "midwifeID", midwifeID, "created_date", created_date);
	}

	public String AuthenticateCall(String username, String password) {
		return call("AuthenticateCall", "username", username, "password", password);
	}

	public String primaryInfo_Call(String patient_code, int pregnancy_id, int gravidity, int parity,
			int abortion, String still_birth, int living_children, String previous_delivery_nature,
			int pregnancy_interval, String lmp, String edd, int gestational_age, String any_illness,
			String date_first_checkup, String contraceptive_knowledge, String contraceptive_type,
			String contraceptive_use_frequency, String is_high_risk, boolean is_first_pregnancy,
			String child_age_list, String child_sex_list) {
		return call("primaryInfo_Call", "patient_code", patient_code, "pregnancy_id", pregnancy_id,
				"gravidity", gravidity, "parity", parity, "abortion", abortion,
				"still_birth", still_birth, "living_children", living_children,
				"previous_delivery_nature", previous_delivery_nature,
				"pregnancy_interval", pregnancy_interval, "lmp", lmp, "edd", edd,
				"gestational_age", gestational_age, "any_illness", any_illness,
				"date_first_checkup", date_first_checkup,
				"contraceptive_knowledge", contraceptive_knowledge,
				"contraceptive_type", contraceptive_type,
				"contraceptive_use_frequency", contraceptive_use_frequency,
				"is_high_risk", is_high_risk, "is_first_pregnancy", is_first_pregnancy,
				"child_age_list", child_age_list, "child_sex_list", child_sex_list);
	}

	public String GetPIChildInfo(String patient_code) {
		return call("GetPIChildInfo", "patient_code", patient_code);
	}

	public String saveKickCount(String patient_code, int pregnancy_id, String kick_count,
			String created_date) {
		return call("saveKickCount", "patient_code", patient_code, "pregnancy_id", pregnancy_id,
				"kick_count", kick_count, "created_date", created_date);
	}

	public String getPatientInfo(String patient_code) {
		return call("getPatientInfo", "patient_code", patient_code);
	}

	public String patientRegristration(String user_id, String first_name, String middle_name,
			String surname, String address, String town, String state, String district, String pin,
			String date_of_birth, String contact_number, String login_name, String password,
			String image, String doctor_id, String country, String second_phone, boolean drinking,
			boolean smoking, String email, String education, String eating) {
		return call("patientRegristration", "user_id", user_id, "first_name", first_name,
				"middle_name", middle_name, "surname", surname, "address", address, "town", town,
				"state", state, "district", district, "pin", pin, "date_of_birth", date_of_birth,
				"contact_number", contact_number, "login_name", login_name, "password", password,
				"image", image, "doctor_id", doctor_id, "country", country,
				"second_phone", second_phone, "drinking", drinking, "smoking", smoking,
				"email", email, "education", education, "eating", eating);
	}

	public String getPatientTests(String patient_code, String known_ids) {
		return call("getPatientTests", "patient_code", patient_code, "known_ids", known_ids);
	}

	public String savePatientTests(String patient_code, int test_type, String value, Date created) {
		return call("savePatientTests", "patient_code", patient_code, "test_type", test_type,
				"value", value, "created", created);
	}

	public String getAllArticles() {
		return call("getAllArticles");
	}

	public String saveRefrenceDoctor(String patient_code, String doctor_name, String mobile,
			String landline, String location) {
		return call("saveRefrenceDoctor", "patient_code", patient_code, "doctor_name", doctor_name,
				"mobile", mobile, "landline", landline, "location", location);
	}

	public String updatePassword(String login_name, String old_password, String new_password) {
		return call("updatePassword", "login_name", login_name, "old_password", old_password,
				"new_password", new_password);
	}

	public String sendVoiceMsg(String to_user_id, String to_user_type, String from_user_id,
			String from_user_type, String message, String sent_date, int mode) {
		return call("sendVoiceMsg", "to_user_id", to_user_id, "to_user_type", to_user_type,
				"from_user_id", from_user_id, "from_user_type", from_user_type, "message", message,
				"sent_date", sent_date, "mode", mode);
	}

	public String getVoiceMsg(String my_user_id, String my_user_type, String other_user_id,
			String other_user_type) {
		return call("getVoiceMsg", "my_user_id", my_user_id, "my_user_type", my_user_type,
				"other_user_id", other_user_id, "other_user_type", other_user_type);
	}

	public String getVoiceMsgNotifications(String user_id, String user_type) {
		return call("getVoiceMsgNotifications", "user_id", user_id, "user_type", user_type);
	}

	public String UpdatePatient(String keyValueJsonArray) {
		return call("UpdatePatient", "keyValueJsonArray", keyValueJsonArray);
	}

	public String getQrCodeDetails(String code) {
		return call("getQrCodeDetails", "code", code);
	}

	public String AllGraphCall(String patient_code, String pregnancy_id) {
		return call("AllGraphCall", "patient_code", patient_code, "pregnancy_id", pregnancy_id);
	}

	public String synchronizePatientList(String doctor_id, String known_ids, String midwife_id) {
		return call("synchronizePatientList", "doctor_id", doctor_id, "known_ids", known_ids,
				"midwife_id", midwife_id);
	}

	public String getAllMidWifes(String doctor_id) {
		return call("getAllMidWifes", "doctor_id", doctor_id);
	}

	public String saveOutCome(String patient_code, int pregnancy_id, int birth_type,
			Date date_of_delivery, String place, String type_of_delivery, String complications,
			String weight, String sex, String created_by, Date created_date) {
		return call("saveOutCome", "patient_code", patient_code, "pregnancy_id", pregnancy_id,
				"birth_type", birth_type, "date_of_delivery", date_of_delivery, "place", place,
				"type_of_delivery", type_of_delivery, "complications", complications,
				"weight", weight, "sex", sex, "created_by", created_by, "created_date", created_date);
	}

	public String UpdateOutcome(String request) {
		return call("UpdateOutcome", "request", request);
	}

	public String GetOutcome(String patient_code, int pregnancy_id) {
		return call("GetOutcome", "patient_code", patient_code, "pregnancy_id", pregnancy_id);
	}

	public String registerPatient(String user_id, String first_name, String middle_name,
			String surname, String contact_number, String image, boolean first_pregnancy,
			int gravida, int parity, int abortion, int still_birth, int living_children,
			String nature, String date_lmp, String date_first_checkup, String high_risk,
			String doctor_id, String created_date) {
		return call("registerPatient", "user_id", user_id, "first_name", first_name,
				"middle_name", middle_name, "surname", surname, "contact_number", contact_number,
				"image", image, "first_pregnancy", first_pregnancy, "gravida", gravida,
				"parity", parity, "abortion", abortion, "still_birth", still_birth,
				"living_children", living_children, "nature", nature, "date_lmp", date_lmp,
				"date_first_checkup", date_first_checkup, "high_risk", high_risk,
				"doctor_id", doctor_id, "created_date", created_date);
	}

	public String UpdatePatientInfo(String user_id, String first_name, String middle_name,
			String surname, String contact_number, String image, String second_phone, String email,
			String adhar_id, String address, String town, String state, String district, String pin,
			String date_of_birth, boolean drinking, boolean smoking, String education, String eating,
			String child_age_list, String child_sex_list, int pregnancy_interval, String unknown) {
		return call("UpdatePatientInfo", "user_id", user_id, "first_name", first_name,
				"middle_name", middle_name, "surname", surname, "contact_number", contact_number,
				"image", image, "second_phone", second_phone, "email", email, "adhar_id", adhar_id,
				"address", address, "town", town, "state", state, "district", district, "pin", pin,
				"date_of_birth", date_of_birth, "drinking", drinking, "smoking", smoking,
				"education", education, "eating", eating, "child_age_list", child_age_list,
				"child_sex_list", child_sex_list, "pregnancy_interval", pregnancy_interval,
				"unknown", unknown);
	}

	public String SaveActions(String patient_code, int flag, String description, String created_date,
			String followup_date, boolean followed, String followed_date, int action_type) {
		return call("SaveActions", "patient_code", patient_code, "flag", flag,
				"description", description, "created_date", created_date,
				"followup_date", followup_date, "followed", followed, "followed_date", followed_date,
				"action_type", action_type);
	}
}
