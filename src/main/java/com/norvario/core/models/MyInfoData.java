package com.norvario.core.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's emergency "My Info" entries, one list per section. Cached as a whole.
 */
public class MyInfoData implements Serializable {
    private final List<InfoItem> familyItems = new ArrayList<>();
    private final List<InfoItem> medicalItems = new ArrayList<>();
    private final List<InfoItem> insuranceItems = new ArrayList<>();
    private final List<InfoItem> outOfTownItems = new ArrayList<>();
    private final List<InfoItem> locationItems = new ArrayList<>();
    private final List<InfoItem> importantNoItems = new ArrayList<>();

    public boolean isEmpty() {
        return familyItems.isEmpty() && medicalItems.isEmpty() && insuranceItems.isEmpty()
                && outOfTownItems.isEmpty() && locationItems.isEmpty() && importantNoItems.isEmpty();
    }

    public List<InfoItem> getFamilyItems() {
        return familyItems;
    }

    public List<InfoItem> getMedicalItems() {
        return medicalItems;
    }

    public List<InfoItem> getInsuranceItems() {
        return insuranceItems;
    }

    public List<InfoItem> getOutOfTownItems() {
        return outOfTownItems;
    }

    public List<InfoItem> getLocationItems() {
        return locationItems;
    }

    public List<InfoItem> getImportantNoItems() {
        return importantNoItems;
    }

    public void addFamilyItem(InfoItem item) {
        familyItems.add(item);
    }

    public void addMedicalItem(InfoItem item) {
        medicalItems.add(item);
    }

    public void addInsuranceItem(InfoItem item) {
        insuranceItems.add(item);
    }

    public void addOutOfTownItem(InfoItem item) {
        outOfTownItems.add(item);
    }

    public void addLocationItem(InfoItem item) {
        locationItems.add(item);
    }

    public void addImportantNoItem(InfoItem item) {
        importantNoItems.add(item);
    }

    public void removeFamilyItem(InfoItem item) {
        familyItems.remove(item);
    }

    public void removeMedicalItem(InfoItem item) {
        medicalItems.remove(item);
    }

    public void removeInsuranceItem(InfoItem item) {
        insuranceItems.remove(item);
    }

    public void removeOutOfTownItem(InfoItem item) {
        outOfTownItems.remove(item);
    }

    public void removeLocationItem(InfoItem item) {
        locationItems.remove(item);
    }

    public void removeImportantNoItem(InfoItem item) {
        importantNoItems.remove(item);
    }
}
