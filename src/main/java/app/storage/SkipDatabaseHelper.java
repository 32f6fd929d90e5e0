/*
 * Caches skips, their positions, their shipping requisites and a warehouse list in a local SQLite
 * database of four tables. replaceSkip writes a skip inside one transaction: it deletes any skip
 * row with the same skip_id, deletes that skip's child rows when the delete removed something, and
 * inserts the new skip and its children keyed by sp_skip_id and sr_skip_id. Each reader queries
 * one table, walks the cursor with a read helper that maps columns by position, and then closes
 * the database. Flags are stored as 1 or left at the column default 0. Contact and signing-person
 * lists are stored as Gson JSON text.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.shipping.SkipPosition;
import app.shipping.Warehouse;

import java.util.ArrayList;
import java.util.List;

import ru.galvelor.drivermt.api.dto.Contact;
import ru.galvelor.drivermt.api.dto.SigningAuthorityPerson;
import ru.galvelor.drivermt.api.response.ShippingRequisites;
import ru.galvelor.drivermt.api.response.Skip;

public class SkipDatabaseHelper extends SQLiteOpenHelper {

    public SkipDatabaseHelper(Context context) {
        // Opens LocalSQLite.db at schema version 1 with no cursor factory. Raising the version
        // makes onUpgrade drop and recreate every table.
        super(context, "LocalSQLite.db", null, 1);
    }

    /**
     * Inserts one shipping_requisites row per element, each tagged with skipId in sr_skip_id so
     * getShippingRequisites can find it again. An empty list inserts nothing.
     */
    private void insertShippingRequisites(SQLiteDatabase db, List<ShippingRequisites> shippingRequisitesList, Integer skipId) {
        ContentValues shippingRequisitesContentValues = new ContentValues();
        Gson gson = new Gson();
        for (ShippingRequisites shippingRequisites : shippingRequisitesList) {
            // One ContentValues is reused across rows, so it is cleared first. Without this, flags
            // and JSON put for an earlier element would carry into a later row whose own values
            // are false or empty.
            shippingRequisitesContentValues.clear();
            shippingRequisitesContentValues.put("rn_name", shippingRequisites.getRnName());
            shippingRequisitesContentValues.put("consignee", shippingRequisites.getConsignee());
            shippingRequisitesContentValues.put("region", shippingRequisites.getRegion());
            shippingRequisitesContentValues.put("district", shippingRequisites.getDistrict());
            shippingRequisitesContentValues.put("city", shippingRequisites.getCity());
            shippingRequisitesContentValues.put("locality", shippingRequisites.getLocality());
            shippingRequisitesContentValues.put("street", shippingRequisites.getStreet());
            shippingRequisitesContentValues.put("build", shippingRequisites.getBuild());
            shippingRequisitesContentValues.put("how_come", shippingRequisites.getHowCome());
            shippingRequisitesContentValues.put("sr_id", shippingRequisites.getId());
            shippingRequisitesContentValues.put("inn", shippingRequisites.getInn());
            shippingRequisitesContentValues.put("kpp", shippingRequisites.getKpp());
            shippingRequisitesContentValues.put("gps", shippingRequisites.getGpsCoordinates());
            shippingRequisitesContentValues.put("sr_skip_id", skipId);
            shippingRequisitesContentValues.put("till_time", shippingRequisites.getTillTime());
            shippingRequisitesContentValues.put("clients_documents", shippingRequisites.getClientsDocuments());
            shippingRequisitesContentValues.put("uploading_type", shippingRequisites.getUploadingType());
            // A flag is put only when true. A false flag leaves the column out, the table default
            // 0 applies, and the reader turns that back into false with == 1.
            if (shippingRequisites.isPostpay()) {
                shippingRequisitesContentValues.put("is_postpay", 1);
            }
            if (shippingRequisites.isGP()) {
                shippingRequisitesContentValues.put("is_gp", 1);
            }

            List<Contact> contacts = shippingRequisites.getContacts();
            // getContacts and getSigningAuthorityPersons must not return null, since isEmpty is
            // called on them. An empty list stores no JSON and leaves the column null, which
            // readShippingRequisites turns back into an empty list.
            if (!contacts.isEmpty()) {
                String contactsJson = gson.toJson(contacts);
                Log.i("TAG", "shipping_requisites json: " + contactsJson);
                shippingRequisitesContentValues.put("contacts_json", contactsJson);
            }

            List<SigningAuthorityPerson> signingAuthorityPersons = shippingRequisites.getSigningAuthorityPersons();
            if (!signingAuthorityPersons.isEmpty()) {
                String saPersonJson = gson.toJson(signingAuthorityPersons);
                shippingRequisitesContentValues.put("sa_persons_json", saPersonJson);
            }

            // insert returns the new row id, or -1 when the row cannot be written. The result is
            // only logged, so a rejected row does not stop the surrounding transaction from
            // committing.
            long srInsertedRow = db.insert("shipping_requisites", null, shippingRequisitesContentValues);
            Log.i("TAG", "shipping_requisites inserted rows: " + srInsertedRow);
        }
    }

    /**
     * Inserts one skip_position row per element under sp_skip_id = skipId, reusing and clearing
     * one ContentValues as insertShippingRequisites does. is_service and is_arrival follow the
     * same rule of being put only when true.
     */
    private void insertSkipPositions(SQLiteDatabase db, List<SkipPosition> skipPositions, Integer skipId) {
        ContentValues skipPositionContentValues = new ContentValues();
        for (SkipPosition skipPosition : skipPositions) {
            skipPositionContentValues.clear();
            skipPositionContentValues.put("good_name", skipPosition.getGoodsName());
            skipPositionContentValues.put("shipped_tones", skipPosition.getShippedTones());
            skipPositionContentValues.put("shipped_things", skipPosition.getShippedThings());
            // readSkipPosition must mirror this mapping.
            skipPositionContentValues.put("client", skipPosition.getClient());
            skipPositionContentValues.put("last_update", skipPosition.getLastUpdate());
            skipPositionContentValues.put("writeoff_tones", skipPosition.getWriteOffTones());
            skipPositionContentValues.put("status", skipPosition.getStatus());
            if (skipPosition.isService()) {
                skipPositionContentValues.put("is_service", 1);
            }
            if (skipPosition.isArrival()) {
                skipPositionContentValues.put("is_arrival", 1);
            }
            skipPositionContentValues.put("sp_skip_id", skipId);
            long spInsertedRow = db.insert("skip_position", null, skipPositionContentValues);
            Log.i("TAG", "skip_position inserted rows: " + spInsertedRow);
        }
    }

    /**
     * Writes the parent row. skip_id holds the skip's own id, while AUTOINCREMENT assigns _id,
     * which later orders getSkips. Several rows may share a skip_id because the column is not
     * unique.
     */
    private void insertSkip(SQLiteDatabase db, Skip skip) {
        ContentValues skipContentValues = new ContentValues();
        skipContentValues.put("skip_id", skip.getId());
        skipContentValues.put("warehouse", skip.getWarehouse());
        skipContentValues.put("warehouse_id", skip.getWarehouseId());
        skipContentValues.put("dispatcher", skip.getDispatcher());
        skipContentValues.put("dispatcher_tel", skip.getDispatcherTel());
        skipContentValues.put("dispatcher_note", skip.getDispatcherNote());
        skipContentValues.put("total_pos", skip.getTotalPositions());
        skipContentValues.put("total_tones", skip.getTotalTonnes());
        skipContentValues.put("date", skip.getDate());
        skipContentValues.put("coast", skip.getCoast());
        skipContentValues.put("waybill_name", skip.getWaybillName());
        skipContentValues.put("driver_fio", skip.getDriverFio());
        skipContentValues.put("waybill_id", skip.getWaybillId());

        if (skip.isCentral()) {
            skipContentValues.put("is_central", 1);
        }
        if (skip.isInput()) {
            skipContentValues.put("is_input", 1);
        }
        if (skip.isOutput()) {
            skipContentValues.put("is_output", 1);
        }
        long skipInsertedRow = db.insert("skip", null, skipContentValues);
        Log.i("TAG", "skip inserted rows: " + skipInsertedRow);
    }

    /**
     * Replaces a skip and all its children atomically, returning true on commit and false if any
     * step threw. Example: for skip id "42" with 3 positions and 2 requisites, it deletes every
     * skip row with skip_id 42. If at least one went, it also deletes their position and requisite
     * rows. It then inserts 1 + 3 + 2 rows and commits. This delete-then-insert is what keeps one
     * skip row per skip_id.
     */
    public boolean replaceSkip(Skip skip, List<SkipPosition> skipPositions, List<ShippingRequisites> shippingRequisites) {
        SQLiteDatabase db = getWritableDatabase();
        // skip.getId() must parse as an int. Integer.valueOf runs before the try, so a non-numeric
        // id throws NumberFormatException out of this method instead of returning false. Because
        // skipId is an Integer, concatenating it into the where clauses below can only add digits
        // and a sign.
        Integer skipId = Integer.valueOf(skip.getId());
        try {
            db.beginTransaction();
            Log.i("TAG", "begin transaction----------------------------------------------------------");
            int skipDeletedRow = db.delete("skip", "skip_id=" + skipId, null);
            Log.i("TAG", "skip delete rows: " + skipDeletedRow);
            if (skipDeletedRow != 0) {
                int spDeletedRow = db.delete("skip_position", "sp_skip_id=" + skipId, null);
                Log.i("TAG", "skip_position delete rows: " + spDeletedRow);
                int srDeletedRow = db.delete("shipping_requisites", "sr_skip_id=" + skipId, null);
                Log.i("TAG", "shipping_requisites delete rows: " + srDeletedRow);
            }

            insertSkip(db, skip);
            insertSkipPositions(db, skipPositions, skipId);
            insertShippingRequisites(db, shippingRequisites, skipId);
            // Marks the transaction for commit. If anything above throws, this line is skipped and
            // endTransaction in finally rolls back every delete and insert done so far.
            db.setTransactionSuccessful();
            Log.i("TAG", "transaction successful----------------------------------------------------------");
        } catch (Exception e) {
            Log.i("TAG", e.getMessage());
            Log.i("TAG", "transaction failed----------------------------------------------------------");
            return false;
        } finally {
            // Runs on both paths, including after the catch's return false, so the transaction is
            // always ended.
            db.endTransaction();
        }
        // The database is closed here only after a commit; the next call reopens it through
        // getWritableDatabase.
        close();
        return true;
    }

    /**
     * Deletes a skip row by skip_id and then its position and requisite rows. It returns false
     * when no skip row matched or a delete threw. There is no transaction, so each delete commits
     * by itself, and a failure after the first leaves the earlier deletes in place.
     */
    public boolean deleteSkip(Skip skip) {
        SQLiteDatabase db = getWritableDatabase();
        Integer skipId = Integer.valueOf(skip.getId());
        try {
            int skipDeletedRow = db.delete("skip", "skip_id=" + skipId, null);
            Log.i("TAG", "skip delete rows: " + skipDeletedRow);
            if (skipDeletedRow != 0) {
                // Positions go too: replaceSkip clears child rows only while the skip row exists.
                int spDeletedRow = db.delete("skip_position", "sp_skip_id=?", new String[]{String.valueOf(skipId)});
                Log.i("TAG", "skip_position delete rows: " + spDeletedRow);
                int srDeletedRow = db.delete("shipping_requisites", "sr_skip_id=" + skipId, null);
                Log.i("TAG", "shipping_requisites delete rows: " + srDeletedRow);
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.i("TAG", e.getMessage());
            return false;
        }
        db.close();
        return true;
    }


    /**
     * Clears the warehouse table and refills it from the list inside one transaction. If anything
     * throws, it rolls back and returns false. An empty list leaves the table empty.
     */
    public boolean replaceWarehouses(List<Warehouse> warehouses) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            Log.i("TAG", "begin transaction----------------------------------------------------------");
            // The where clause "1" matches every row and makes delete report how many rows were
            // removed.
            db.delete("warehouse", "1", null);

            ContentValues warehouseContentValues = new ContentValues();
            for (Warehouse warehouse : warehouses) {
                warehouseContentValues.clear();
                // _id is the TEXT primary key, so a duplicate warehouse id makes insert return -1
                // for the later entry. That result is only logged, and the first entry with that
                // id is the one kept.
                warehouseContentValues.put("_id", warehouse.getId());
                warehouseContentValues.put("name", warehouse.getName());
                long warehouseInsertedRow = db.insert("warehouse", null, warehouseContentValues);
                Log.i("TAG", "warehouse inserted rows: " + warehouseInsertedRow);
            }
            db.setTransactionSuccessful();
            Log.i("TAG", "transaction successful----------------------------------------------------------");
        } catch (Exception e) {
            Log.i("TAG", e.getMessage());
            Log.i("TAG", "transaction failed----------------------------------------------------------");
            return false;
        } finally {
            db.endTransaction();
        }
        db.close();
        return true;
    }

    /**
     * Returns every skip in insertion order (_id ascending), without positions or requisites,
     * which are loaded separately by skip id. The projection order fixes the indices readSkip
     * uses: index 8 is is_central and 15 is driver_fio, unlike the table's column order, so both
     * must change together.
     */
    public ArrayList<Skip> getSkips() {
        ArrayList<Skip> skips = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("skip", new String[]{
                        "_id",
                        "skip_id",
                        "warehouse",
                        "warehouse_id",
                        "dispatcher",
                        "dispatcher_tel",
                        "total_pos",
                        "total_tones",
                        "is_central",
                        "is_input",
                        "is_output",
                        "date",
                        "dispatcher_note",
                        "coast",
                        "waybill_name",
                        "driver_fio",
                        "waybill_id",
                },
                null, null, null, null, "_id ASC");
        try {

            // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                skips.add(readSkip(cursor));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
            db.close();
        }

        return skips;
    }

    /**
     * Returns the requisites stored under skipId in insertion order. skipId is the value
     * replaceSkip wrote to sr_skip_id, passed here as text and bound to the ? instead of being
     * concatenated. The projection order sets the indices readShippingRequisites reads, with
     * contacts_json at 10 and sa_persons_json at 18.
     */
    public ArrayList<ShippingRequisites> getShippingRequisites(String skipId) {
        ArrayList<ShippingRequisites> shippingRequisites = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("shipping_requisites",
                new String[]{
                        "_id",
                        "rn_name",
                        "consignee",
                        "region",
                        "district",
                        "city",
                        "locality",
                        "street",
                        "build",
                        "how_come",
                        "contacts_json",
                        "sr_id",
                        "inn",
                        "kpp",
                        "gps",
                        "sr_skip_id",
                        "is_postpay",
                        "is_gp",
                        "sa_persons_json",
                        "till_time",
                        "clients_documents",
                        "uploading_type",
                },
                "sr_skip_id = ?", new String[]{skipId}, null, null, "_id");

        // One Gson instance is shared by the JSON decoding of every row.
        Gson gson = new Gson();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            shippingRequisites.add(readShippingRequisites(cursor, gson));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return shippingRequisites;
    }

    /**
     * Returns all warehouses sorted by name. readWarehouse reads _id at index 0 and name at index
     * 1 from this projection.
     */
    public ArrayList<Warehouse> getWarehouses() {
        ArrayList<Warehouse> warehouses = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("warehouse",
                new String[]{
                        "_id",
                        "name",
                },
                null, null, null, null, "name");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            warehouses.add(readWarehouse(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return warehouses;
    }

    /**
     * Returns the positions stored under skipId in insertion order. sp_skip_id is selected at
     * index 10, but readSkipPosition does not read it, so the returned positions carry no skip id.
     */
    public List<SkipPosition> getSkipPositions(String skipId) {
        List<SkipPosition> skipPositions = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("skip_position",
                new String[]{
                        "_id",
                        "good_name",
                        "shipped_tones",
                        "shipped_things",
                        "client",
                        "last_update",
                        "writeoff_tones",
                        "status",
                        "is_service",
                        "is_arrival",
                        "sp_skip_id",
                },
                "sp_skip_id = ?", new String[]{skipId}, null, null, "_id");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            skipPositions.add(readSkipPosition(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        db.close();
        return skipPositions;
    }

    /**
     * Runs when the database file is first created and again after onUpgrade drops the tables.
     * Flag columns default to 0, so inserts that omit them read back as false. skip_id, sp_skip_id
     * and sr_skip_id are NOT NULL, so every insert must supply them.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE skip(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "skip_id INTEGER(9) NOT NULL, " +
                "warehouse TEXT, " +
                "warehouse_id TEXT, " +
                "driver_fio TEXT, " +
                "dispatcher TEXT, " +
                "dispatcher_tel TEXT, " +
                "total_pos TEXT, " +
                "total_tones TEXT, " +
                "is_central INTEGER DEFAULT 0, " +
                "is_input INTEGER DEFAULT 0, " +
                "is_output INTEGER DEFAULT 0, " +
                "date TEXT," +
                "dispatcher_note TEXT," +
                "coast TEXT," +
                "waybill_name TEXT," +
                "waybill_id TEXT" +
                ");");


        sqLiteDatabase.execSQL("CREATE TABLE skip_position(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "good_name TEXT, " +
                "shipped_tones TEXT, " +
                "shipped_things TEXT, " +
                "client TEXT, " +
                "last_update TEXT, " +
                "writeoff_tones TEXT, " +
                "status INTEGER DEFAULT 0, " +
                "is_service INTEGER DEFAULT 0, " +
                "is_arrival INTEGER DEFAULT 0, " +
                "sp_skip_id INTEGER(9) NOT NULL" +
                ");");

        sqLiteDatabase.execSQL("CREATE TABLE shipping_requisites(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "rn_name TEXT, consignee TEXT, " +
                "region TEXT, " +
                "district TEXT, " +
                "city TEXT, " +
                "locality TEXT, " +
                "street TEXT, " +
                "build TEXT, " +
                "how_come TEXT, " +
                "contacts_json TEXT, " +
                "sa_persons_json TEXT, " +
                "sr_id TEXT, " +
                "inn TEXT, " +
                "kpp TEXT, " +
                "gps TEXT, " +
                "till_time TEXT, " +
                "clients_documents TEXT, " +
                "uploading_type TEXT, " +
                "sr_skip_id INTEGER(9) NOT NULL, " +
                "is_postpay INTEGER DEFAULT 0, " +
                "is_gp INTEGER DEFAULT 0" +
                ");");

        // Warehouse _id is a TEXT primary key taken from the warehouse itself, not
        // autoincremented, and this is what rejects duplicate ids in replaceWarehouses.
        sqLiteDatabase.execSQL("CREATE TABLE warehouse(" +
                "_id TEXT PRIMARY KEY, " +
                "name TEXT" +
                ");");
    }

    /**
     * Ignores both version numbers and drops all four tables before recreating them. Every cached
     * skip, position, requisite and warehouse is lost and must be written again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS skip");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS skip_position");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS shipping_requisites");

        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS warehouse");
        onCreate(sqLiteDatabase);
    }

    /**
     * Builds a ShippingRequisites from a row shaped by the projection in getShippingRequisites.
     * Indices 0 (_id) and 15 (sr_skip_id) are skipped, and a flag is true only when its column
     * holds exactly 1.
     */
    private ShippingRequisites readShippingRequisites(Cursor cursor, Gson gson) {

        ShippingRequisites shippingRequisites = new ShippingRequisites();
        shippingRequisites.setRnName(cursor.getString(1));
        shippingRequisites.setConsignee(cursor.getString(2));
        shippingRequisites.setRegion(cursor.getString(3));
        shippingRequisites.setDistrict(cursor.getString(4));
        shippingRequisites.setCity(cursor.getString(5));
        shippingRequisites.setLocality(cursor.getString(6));
        shippingRequisites.setStreet(cursor.getString(7));
        shippingRequisites.setBuild(cursor.getString(8));
        shippingRequisites.setHowCome(cursor.getString(9));
        shippingRequisites.setId(cursor.getString(11));
        shippingRequisites.setInn(cursor.getString(12));
        shippingRequisites.setKpp(cursor.getString(13));
        shippingRequisites.setGpsCoordinates(cursor.getString(14));
        shippingRequisites.setPostpay(cursor.getInt(16) == 1);
        shippingRequisites.setGP(cursor.getInt(17) == 1);
        shippingRequisites.setTillTime(cursor.getString(19));
        shippingRequisites.setClientsDocuments(cursor.getString(20));
        shippingRequisites.setUploadingType(cursor.getString(21));

        String contactsJson = cursor.getString(10);
        ArrayList<Contact> contacts;
        // A null or empty contacts_json, as insertShippingRequisites leaves for an empty list,
        // becomes an empty list, so callers never get null.
        if (contactsJson != null && !contactsJson.isEmpty()) {
            // The anonymous TypeToken subclass keeps the generic type ArrayList<Contact>, so Gson
            // builds Contact objects rather than generic maps.
            TypeToken<ArrayList<Contact>> token = new TypeToken<>() {
            };
            contacts = gson.fromJson(contactsJson, token.getType());
        } else {
            contacts = new ArrayList<>();
        }
        shippingRequisites.setContacts(contacts);

        String saPersonsJson = cursor.getString(18);
        ArrayList<SigningAuthorityPerson> saPersons;
        // Same rule as for contacts: a null or empty sa_persons_json yields an empty list.
        if (saPersonsJson != null && !saPersonsJson.isEmpty()) {
            TypeToken<ArrayList<SigningAuthorityPerson>> token = new TypeToken<>() {
            };
            saPersons = gson.fromJson(saPersonsJson, token.getType());
        } else {
            saPersons = new ArrayList<>();
        }

        shippingRequisites.setSigningAuthorityPersons(saPersons);

        return shippingRequisites;
    }

    /**
     * Maps a getSkips row by position. skip_id is read as an int and turned back into text, so an
     * id stored as 42 returns as "42". Flags are compared with 1, so any other stored value reads
     * as false.
     */
    private Skip readSkip(Cursor cursor) {
        Skip skip = new Skip();
        skip.setId(String.valueOf(cursor.getInt(1)));
        skip.setWarehouse(cursor.getString(2));
        skip.setWarehouseId(cursor.getString(3));
        skip.setDispatcher(cursor.getString(4));
        skip.setDispatcherTel(cursor.getString(5));
        skip.setTotalPositions(cursor.getString(6));
        skip.setTotalTonnes(cursor.getString(7));
        skip.setCentral(cursor.getInt(8) == 1);
        skip.setInput(cursor.getInt(9) == 1);
        skip.setOutput(cursor.getInt(10) == 1);
        skip.setDate(cursor.getString(11));
        skip.setDispatcherNote(cursor.getString(12));
        skip.setCoast(cursor.getString(13));
        skip.setWaybillName(cursor.getString(14));
        skip.setDriverFio(cursor.getString(15));
        skip.setWaybillId(cursor.getString(16));
        return skip;
    }

    /**
     * Maps a getSkipPositions row by position, mirroring insertSkipPositions. _id and sp_skip_id
     * are not set on the result.
     */
    private SkipPosition readSkipPosition(Cursor cursor) {
        SkipPosition skipPosition = new SkipPosition();
        skipPosition.setGoodsName(cursor.getString(1));
        skipPosition.setShippedTones(cursor.getString(2));
        skipPosition.setShippedThings(cursor.getString(3));
        skipPosition.setClient(cursor.getString(4));
        skipPosition.setLastUpdate(cursor.getString(5));
        skipPosition.setWriteOffTones(cursor.getString(6));
        skipPosition.setStatus(cursor.getInt(7));
        skipPosition.setService(cursor.getInt(8) == 1);
        skipPosition.setArrival(cursor.getInt(9) == 1);
        return skipPosition;
    }

    /**
     * Builds a Warehouse from _id and name in that order, matching the two-column projection in
     * getWarehouses.
     */
    private Warehouse readWarehouse(Cursor cursor) {
        return new Warehouse(cursor.getString(0), cursor.getString(1));
    }
}
