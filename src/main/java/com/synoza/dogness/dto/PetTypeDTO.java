/*
 * A Serializable grouping of one SortModelDTO body type with a list of SortModelDTO pet types. The
 * empty constructor leaves both fields null. The two-argument constructor and the setters store
 * the given objects by reference, not as copies.
 */
package com.synoza.dogness.dto;

import java.io.Serializable;
import java.util.List;

public class PetTypeDTO implements Serializable{
    private SortModelDTO bodyType;
    private List<SortModelDTO> petType;

    public PetTypeDTO() {

    }

    public PetTypeDTO(SortModelDTO bodyType, List<SortModelDTO> petType) {
        this.bodyType = bodyType;
        this.petType = petType;
    }

    public SortModelDTO getBodyType() {
        return bodyType;
    }

    public void setBodyType(SortModelDTO bodyType) {
        this.bodyType = bodyType;
    }

    public List<SortModelDTO> getPetType() {
        return petType;
    }

    public void setPetType(List<SortModelDTO> petType) {
        this.petType = petType;
    }
}
