/*
 * A Serializable payment result that holds a PayPackageDTO and an ArrayList of PetDTO. Both fields
 * stay null until their setters run.
 */
package com.synoza.dogness.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class PayResultDetailDTO implements Serializable {
    private PayPackageDTO packages;
    /**
     * The setter keeps the caller's list itself, not a copy, so later changes to that list show up
     * here.
     */
    private ArrayList<PetDTO> pets;

    public PayPackageDTO getPackages() {
        return packages;
    }

    public void setPackages(PayPackageDTO packages) {
        this.packages = packages;
    }

    public ArrayList<PetDTO> getPets() {
        return pets;
    }

    public void setPets(ArrayList<PetDTO> pets) {
        this.pets = pets;
    }
}
