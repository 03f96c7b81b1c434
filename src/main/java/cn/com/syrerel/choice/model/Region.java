/*
 * Holds one province from assets/region.json with its list of cities, each city only a name.
 */
package cn.com.syrerel.choice.model;

import java.util.List;

/**
 * A province of assets/region.json.
 */
public class Region {
    private String divisionName;
    /**
     * Cities of this province in file order; null when the entry has no city list.
     */
    private List<City> city;

    public String getDivisionName() {
        return divisionName;
    }

    public void setDivisionName(String divisionName) {
        this.divisionName = divisionName;
    }

    public List<City> getCity() {
        return city;
    }

    public void setCity(List<City> city) {
        this.city = city;
    }

    public static class City {
        private String cityDivisionName;

        public String getCityDivisionName() {
            return cityDivisionName;
        }

        public void setCityDivisionName(String cityDivisionName) {
            this.cityDivisionName = cityDivisionName;
        }
    }
}
