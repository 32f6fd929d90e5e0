/*
 * Parses cells from a delimited server string and carries each one as an Android Parcelable, so a
 * list of them can be passed between components. Each cell holds a name, an available tonnage kept
 * as text and an equipment flag; parseCells creates them, and writeToParcel and the Parcel
 * constructor move the same three values in the same order.
 */
package ru.galvelor.drivermt.api.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

public class Cell implements Parcelable {
    private String cellName;
    private String availableTonnes;
    private boolean isEquipment = false;

    /**
     * Reads in the exact order writeToParcel writes: name, tonnage, then one byte where any
     * non-zero value means equipment.
     */
    protected Cell(Parcel in) {
        cellName = in.readString();
        availableTonnes = in.readString();
        isEquipment = in.readByte() != 0;
    }

    public Cell(String cellName) {
        this.cellName = cellName;
    }

    /**
     * raw must be non-null. For "A,,5,,1;;B,,3,,0" it returns cell A with "5" and equipment true,
     * then cell B with "3" and equipment false.
     */
    public static ArrayList<Cell> parseCells(String raw) {
        /*
       параметры клетки разделены двумя запятыми: ,,
       клетки разделены двумя точками с запятой: ;;
       */
        ArrayList<Cell> cells = new ArrayList<>();
        String[] rawCells = raw.split(";;");
        // An empty string splits into one empty element, hence the isEmpty check; a string made
        // only of ";;" separators splits into no elements.
        if (rawCells.length == 0 || raw.isEmpty())
            return cells;

        for (String rawCell : rawCells) {
            String[] params = rawCell.split(",,");
            // A cell with other than three parameters, such as "A,,5", is still added as a
            // placeholder with tonnage "?", so the result keeps one entry per raw cell.
            if (params.length != 3) {
                Log.e("TAG", "IllegalStateException: Failed parse cell: " + rawCell);
                Cell c = new Cell("ОШИБКА");
                c.setAvailableTonnes("?");
                c.setEquipment(false);
                cells.add(c);
                continue;
            }
            String cellName = params[0];
            String availableTonnes = params[1];
            String isEq = params[2];
            Cell cell = new Cell(cellName);
            cell.setAvailableTonnes(availableTonnes);
            // Only the exact text "1" marks equipment; anything else, including " 1", gives false.
            cell.setEquipment(isEq.equals("1"));
            cells.add(cell);
        }
        return cells;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(cellName);
        parcel.writeString(availableTonnes);
        parcel.writeByte((byte) (isEquipment ? 1 : 0));
    }

    public static final Creator<Cell> CREATOR = new Creator<Cell>() {
        @Override
        public Cell createFromParcel(Parcel in) {
            return new Cell(in);
        }

        @Override
        public Cell[] newArray(int size) {
            return new Cell[size];
        }
    };

    public String getAvailableTonnes() {
        return availableTonnes;
    }

    public String getCellName() {
        return cellName;
    }

    public boolean isEquipment() {
        return isEquipment;
    }

    public void setAvailableTonnes(String availableTonnes) {
        this.availableTonnes = availableTonnes;
    }

    public void setCellName(String cellName) {
        this.cellName = cellName;
    }

    public void setEquipment(boolean isEquipment) {
        this.isEquipment = isEquipment;
    }

    @Override
    public String toString() {
        return cellName + " = " + availableTonnes;
    }
}
