/*
 * Keeps one shared record of the player's region, server and keys, filled from a JSON object, with
 * region names stored as short codes.
 */
package com.jalderio.hw;

import com.google.gson.JsonObject;

public class T5UserData {
    public String RegionID;
    public String ServerCode;
    public String ServerName;
    public String PlayerKey;
    public String CharacterUID;
    public String AccountUID;
    public String UserAgent = "AOS";

    private static T5UserData _ins = null;
    private String str;

    public static T5UserData getInstance(){
        if(_ins==null)
            _ins = new T5UserData();
        return _ins;
    }
    /**
     * All four keys must be present, since a missing one makes get return null. AccountUID copies
     * PlayerKey, and CharacterUID joins server code and key: ServerCode "7" and PlayerKey "abc"
     * give "7_abc".
     */
    public void setData(JsonObject data){
        setRegionID(data.get("RegionID").getAsString());
        ServerCode = data.get("ServerCode").getAsString();
        ServerName = data.get("ServerName").getAsString();

        PlayerKey = data.get("PlayerKey").getAsString();
        AccountUID = PlayerKey;

        CharacterUID = ServerCode + "_" + PlayerKey;
    }

    public String getRegionID(){
        return getRegionStr(RegionID);
    }

    /**
     * Three known region names map to "1", "2" and "3"; any other value is stored unchanged.
     * getRegionID maps the codes back, so "westus2" comes back as the same name.
     */
    public void setRegionID(String region){
        switch (region){
            case "southeastasia":
                RegionID = "1";
                break;
            case "westus2":
                RegionID = "2";
                break;
            case "brazilsouth":
                RegionID = "3";
                break;
            default:
                RegionID = region;
                break;
        }

    }
    public String getRegionStr(String region){

        switch (region){
            case "1":
                return "southeastasia";
            case "2":
                return "westus2";
            case "3":
                return "brazilsouth";
            default:
                return region;

        }
    }
    /**
     * Uses the stored code form of the region, for example "2,7,Alpha".
     */
    public String getPayServerStr(){
        return RegionID + "," + ServerCode + "," + ServerName;
    }
}
