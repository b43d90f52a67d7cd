/*
 * Holds a type set once at construction, plus city, district and town values (ISN and name for
 * city and district, only a name for town). Each has a setter and a getter, and no value is
 * checked.
 */
package mobile.lms.bplus;

public class CityTown {

    String type, cityISN, cityName, districtISN, districtName, townName;

    /**
     * Every other field starts as "", so its getter returns "" rather than null until a setter is
     * called; type is the only field with no setter.
     */
    public CityTown(String type){
        this.type=type;
        this.cityISN = "";
        this.cityName = "";
        this.districtISN = "";
        this.districtName = "";
        this.townName = "";

    }

    public void setCityISN(String cisn){
        this.cityISN = cisn;
    }
    public void setCityName(String cname){
        this.cityName = cname;
    }
    public void setDistrictISN(String disn){this.districtISN = disn;}
    public void setDistrictName(String dname){this.districtName = dname;}
    public void setTownName(String tname){this.townName = tname;}

    public String getCityISN()
    {
        return this.cityISN;
    }
    public String getCityName()
    {
        return this.cityName;
    }
    public String getDistrictISN()
    {
        return this.districtISN;
    }
    public String getDistrictName() {return this.districtName;}
    public String getTownName(){return this.townName;}
    public String getType(){return this.type;}
}
