// Stand-in for the app's remote PHP API (index.php/mobile_api/user/...), which can't be had here.
// This class holds that API's data and does the work of each method: it loads users, areas,
// consumers and meters from a JSON data file and keeps every write in memory.
package api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class ApiStore {
    static final String PVR_NOT_UPLOADED = "PVR not uploaded";
    static final String PVR_UPLOADED = "PVR uploaded";

    private static final List<String> AREA = List.of("division_id", "sub_division_id", "section_id");
    private static final List<String> CONSUMER = List.of("consumer_number", "plot_owner_name",
            "relation_name", "address", "plot_location", "building_number", "ward_number",
            "building_category", "mobile_number", "aadhaar_number", "available_consumer_number");
    private static final List<String> WORK = List.of("is_permanent", "present_conn_type",
            "is_tank_exist", "installation_date", "pvr_no", "meter_make_id", "meter_size",
            "new_meter_number", "upvc_pipe_length", "is_union_replaced", "is_valve_replaced",
            "is_fta_replaced", "is_nrv_used", "remarks", "latitude", "longitude");
    private static final List<String> FLAGS = List.of("is_tank_exist", "is_union_replaced",
            "is_valve_replaced", "is_fta_replaced", "is_nrv_used");
    private static final List<String> FILES = List.of("image_1", "image_2", "customer_signature",
            "representative_signature");
    private static final List<String> METER_ROW = List.of("id", "meter_number", "status",
            "allotted_date", "meter_make", "pvr_status", "installation_type");

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, Map<String, String>> sessions = new HashMap<>();
    private final Set<String> reservedNumbers = new HashSet<>();
    private final Path uploadDir;
    String storeVersion = "";

    ApiStore(Path dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            if (!entry.getValue().isJsonArray()) continue;
            for (JsonElement item : entry.getValue().getAsJsonArray()) {
                Map<String, String> row = new LinkedHashMap<>();
                item.getAsJsonObject().entrySet().forEach(e -> row.put(e.getKey(),
                        e.getValue().isJsonNull() ? "" : e.getValue().getAsString()));
                table(entry.getKey()).add(row);
            }
        }
        if (data.has("store_version")) storeVersion = data.get("store_version").getAsString();
        uploadDir = Files.createTempDirectory("api-uploads-");
    }

    List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Runs one form-encoded method; null when there is no such method. */
    Map<String, Object> call(String method, Map<String, String> f) {
        if (method.equals("login")) return login(f);
        Map<String, String> user = sessions.get(v(f, "token"));
        if (user == null) {
            Map<String, Object> out = fail("Session expired, please log in again");
            out.put("authentication", false);
            return out;
        }
        String uid = user.get("id");
        return switch (method) {
            case "logout" -> {
                sessions.remove(v(f, "token"));
                yield ok();
            }
            case "getSubDivisionList" ->
                    ok(list("sub_divisions", r -> r.get("division_id").equals(v(f, "division_id")), "id", "name"));
            case "getSectionList" ->
                    ok(list("sections", r -> r.get("sub_division_id").equals(v(f, "sub_division_id")), "id", "name"));
            case "generateConsumerNumber" -> generateConsumerNumber(f);
            case "addConsumer" -> addConsumer(f);
            case "getConsumerList" -> consumerList(f);
            case "getConsumerDetails" -> {
                Map<String, String> c = find("consumers", r -> r.get("id").equals(v(f, "id")));
                yield c == null ? fail("Consumer not found") : ok(pick(c, concat(List.of("id"),
                        CONSUMER, List.of("meter_number"))));
            }
            case "getMeterSearch" -> ok(list("meters", r -> r.get("user_id").equals(uid)
                    && r.get("status").equals("Available") && has(r, "meter_number", v(f, "meter_number")),
                    "id", "meter_number"));
            case "getMeterDetails" -> {
                Map<String, String> m = find("meters",
                        r -> r.get("user_id").equals(uid) && r.get("id").equals(v(f, "id")));
                yield m == null ? fail("Meter not found")
                        : ok(pick(m, List.of("id", "meter_number", "meter_make", "meter_size")));
            }
            case "getMeterList" -> ok(list("meters", r -> r.get("user_id").equals(uid)
                    && has(r, "meter_number", v(f, "meter_number")), METER_ROW.toArray(String[]::new)));
            case "saveMeterInstallationDetails" ->
                    saveWork(uid, f, "installations", "Installation", List.of("new_meter_reading"));
            case "saveMeterReplaceDetails" -> saveWork(uid, f, "replacements", "Replacement",
                    List.of("old_meter_number", "removal_reason", "old_meter_reading"));
            case "getNewInstallationDetails" -> workDetails(uid, "installations", v(f, "meter_number"));
            case "getReplacementDetails" -> workDetails(uid, "replacements", v(f, "meter_number"));
            case "savePVRDetails" -> savePvr(uid, f);
            case "saveTicketDetails" -> {
                insert("tickets", Map.of("user_id", uid, "subject", v(f, "subject"),
                        "ticket_query", v(f, "ticket_query"), "created_at", LocalDateTime.now().toString()));
                yield ok();
            }
            default -> null;
        };
    }

    private Map<String, Object> login(Map<String, String> f) {
        Map<String, String> user = find("users", r -> r.get("email").equalsIgnoreCase(v(f, "email")));
        if (user == null || !user.get("password").equals(f.getOrDefault("password", ""))) {
            return fail("Wrong e-mail or password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        List<Map<String, String>> meters = table("meters").stream()
                .filter(r -> r.get("user_id").equals(user.get("id"))).collect(Collectors.toList());
        Map<String, String> records = pick(user, List.of("name", "image", "division_id"));
        records.put("division_name", name("divisions", user.get("division_id")));
        Map<String, Object> out = ok(records);
        out.put("token", token);
        out.put("totalAllocation", String.valueOf(meters.size()));
        out.put("totalUtilization", String.valueOf(
                meters.stream().filter(r -> !r.get("installation_type").isEmpty()).count()));
        return out;
    }

    private Map<String, Object> generateConsumerNumber(Map<String, String> f) {
        Map<String, String> section = find("sections", r -> r.get("id").equals(v(f, "section_id"))
                && r.get("sub_division_id").equals(v(f, "sub_division_id")));
        if (section == null) return fail("Unknown section");
        for (int n = 1; ; n++) {
            String number = String.format(Locale.ROOT, "WC%s%04d", section.get("id"), n);
            if (find("consumers", r -> r.get("consumer_number").equalsIgnoreCase(number)) == null
                    && reservedNumbers.add(number)) {
                return ok(Map.of("consumer_number", number));
            }
        }
    }

    private Map<String, Object> addConsumer(Map<String, String> f) {
        String number = v(f, "consumer_number");
        if (number.isEmpty()) return fail("Consumer number is missing");
        if (find("consumers", r -> r.get("consumer_number").equalsIgnoreCase(number)) != null) {
            return fail("Consumer number already exists");
        }
        Map<String, String> row = pick(f, concat(AREA, CONSUMER));
        row.put("meter_number", "");
        insert("consumers", row);
        return ok();
    }

    private Map<String, Object> consumerList(Map<String, String> f) {
        String number = v(f, "consumer_number"), owner = v(f, "plot_owner_name"), mobile = v(f, "mobile_number");
        Predicate<Map<String, String>> match;
        if (!number.isEmpty()) {
            match = r -> r.get("division_id").equals(v(f, "division_id")) && has(r, "consumer_number", number);
        } else if (!owner.isEmpty()) {
            match = r -> has(r, "plot_owner_name", owner);
        } else if (!mobile.isEmpty()) {
            match = r -> has(r, "mobile_number", mobile);
        } else {
            return fail("Nothing to search for");
        }
        return ok(list("consumers", match, "id", "consumer_number", "plot_owner_name", "mobile_number"));
    }

    private Map<String, Object> saveWork(String uid, Map<String, String> f, String table, String type,
                                         List<String> own) {
        for (String file : FILES) {
            if (!issued(v(f, file))) return fail("The file for " + file + " was not uploaded");
        }
        String meterNumber = v(f, "new_meter_number");
        if (meterNumber.isEmpty()) return fail("Meter serial number is missing");
        Map<String, String> row = pick(f, concat(AREA, CONSUMER, WORK, own, FILES));
        for (String flag : FLAGS) row.put(flag, yes(row.get(flag)) ? "1" : "0");
        row.put("user_id", uid);
        insert(table, row);

        Map<String, String> meter = find("meters", r -> r.get("meter_number").equals(meterNumber));
        if (meter == null) {
            meter = insert("meters", Map.of("user_id", uid, "meter_number", meterNumber,
                    "meter_make", row.get("meter_make_id"), "meter_size", row.get("meter_size"),
                    "allotted_date", LocalDate.now().toString()));
        }
        meter.put("status", "Installed");
        meter.put("installation_type", type);
        meter.put("pvr_status", PVR_NOT_UPLOADED);
        Map<String, String> consumer = find("consumers",
                r -> r.get("consumer_number").equalsIgnoreCase(row.get("consumer_number")));
        if (consumer != null) consumer.put("meter_number", meterNumber);
        return ok();
    }

    private Map<String, Object> workDetails(String uid, String table, String meterNumber) {
        Map<String, String> found = null;
        for (Map<String, String> r : table(table)) {
            if (r.get("user_id").equals(uid) && r.get("new_meter_number").equals(meterNumber)) found = r;
        }
        if (found == null) return fail("No record for this meter");
        Map<String, String> records = new LinkedHashMap<>(found);
        records.put("divName", name("divisions", found.get("division_id")));
        records.put("subDivName", name("sub_divisions", found.get("sub_division_id")));
        records.put("sectionName", name("sections", found.get("section_id")));
        records.put("meterMakeName", found.get("meter_make_id"));
        return ok(records);
    }

    private Map<String, Object> savePvr(String uid, Map<String, String> f) {
        if (!issued(v(f, "pvr_image"))) return fail("The PVR image was not uploaded");
        Map<String, String> meter = find("meters", r -> r.get("meter_number").equals(v(f, "meter_number")));
        if (meter == null) return fail("Unknown meter number");
        insert("pvr", Map.of("user_id", uid, "meter_number", meter.get("meter_number"),
                "pvr_image", v(f, "pvr_image")));
        meter.put("pvr_status", PVR_UPLOADED);
        return ok();
    }

    /** Keeps an uploaded file under a new unique name, which the save methods then accept. */
    Map<String, Object> upload(String originalName, byte[] bytes) throws IOException {
        String ext = originalName.matches(".*\\.[A-Za-z0-9]{1,5}")
                ? originalName.substring(originalName.lastIndexOf('.')) : "";
        String filename = UUID.randomUUID() + ext;
        Files.write(uploadDir.resolve(filename), bytes);
        insert("uploads", Map.of("filename", filename, "original_name", originalName,
                "size", String.valueOf(bytes.length)));
        Map<String, Object> out = ok();
        out.put("filename", filename);
        return out;
    }

    private boolean issued(String filename) {
        return !filename.isEmpty() && find("uploads", r -> r.get("filename").equals(filename)) != null;
    }

    private static boolean yes(String answer) {
        return answer.equals("1") || answer.trim().toLowerCase(Locale.ROOT).startsWith("yes");
    }

    private Map<String, String> insert(String name, Map<String, String> values) {
        List<Map<String, String>> rows = table(name);
        int next = rows.stream().mapToInt(r -> r.getOrDefault("id", "0").matches("\\d+")
                ? Integer.parseInt(r.get("id")) : 0).max().orElse(0) + 1;
        Map<String, String> row = new LinkedHashMap<>();
        row.put("id", String.valueOf(next));
        values.forEach((k, val) -> { if (!k.equals("id")) row.put(k, val); });
        rows.add(row);
        return row;
    }

    private Map<String, String> find(String name, Predicate<Map<String, String>> match) {
        return table(name).stream().filter(match).findFirst().orElse(null);
    }

    private List<Map<String, String>> list(String name, Predicate<Map<String, String>> match, String... keys) {
        return table(name).stream().filter(match).map(r -> pick(r, List.of(keys))).collect(Collectors.toList());
    }

    private String name(String table, String id) {
        Map<String, String> row = find(table, r -> r.get("id").equals(id));
        return row == null ? "" : row.get("name");
    }

    /** Copies the given keys, a missing one as "". */
    private static Map<String, String> pick(Map<String, String> from, List<String> keys) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, from.getOrDefault(k, "").trim());
        return out;
    }

    /** True when value holds the query, ignoring case; an empty query matches all. */
    private static boolean has(Map<String, String> row, String key, String query) {
        return row.getOrDefault(key, "").toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    private static String v(Map<String, String> f, String key) {
        return f.getOrDefault(key, "").trim();
    }

    @SafeVarargs
    private static List<String> concat(List<String>... lists) {
        return Stream.of(lists).flatMap(List::stream).collect(Collectors.toList());
    }

    static Map<String, Object> ok() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", true);
        out.put("message", "Success");
        return out;
    }

    static Map<String, Object> ok(Object records) {
        Map<String, Object> out = ok();
        out.put("records", records);
        return out;
    }

    static Map<String, Object> fail(String message) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", false);
        out.put("message", message);
        return out;
    }
}
