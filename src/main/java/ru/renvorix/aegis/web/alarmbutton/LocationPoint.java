package ru.renvorix.aegis.web.alarmbutton;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Plain data point; fields are public, and none of the values are range-checked here.
 */
public class LocationPoint {  
    public double lat;
    /**
     * Mapped to JSON key "long" because "long" is a Java keyword and cannot be a field name.
     */
    @JsonProperty(value = "long")
    public double _long;
    
    // Скорость в километрах в час. Значение -1 означает, что скорость не определена.
    public double sp;
    
    // Время в миллисекундах c 1970 года
    public long time;
    
    // Точность в метрах
    public long acc; 

    /**
     * Stores the values exactly as given, with no unit conversion or validation.
     */
    public LocationPoint(double lat, double _long, double sp, long time, long acc) 
    {
        this.lat = lat;
        this._long = _long;
        this.sp = sp;
        this.time = time;
        this.acc = acc;
    }
}
