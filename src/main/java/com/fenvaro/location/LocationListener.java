/*
 * Base class for location callbacks whose methods all do nothing, so a subclass overrides only the
 * events it handles.
 */
package com.fenvaro.location;

public abstract class LocationListener {


    public  void onLocatedSuccess(LocationAddress locationAddress){
    }

    public  void onLocatedFailed(){
    }

    public  void onNoPermission(){
    }

    public  void onTimeout(){

    }

    /**
     * 不作为最终定位完成，而留下信息
     * @param message
     */
    public  void onLocationLog(String message){

    }


    public void onLocationStart(){

    }

}
