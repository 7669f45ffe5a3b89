/*
 * Holds device attributes supplied by the caller and renders them as one JSON object with seven
 * keys, printing "-" for any null or empty value. The separately set deviceId is not part of that
 * JSON. EventLogger uses it as the key of every log line, and that key becomes the directory the
 * line is appended to.
 */
package app.analytics;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo
{
    private String rom;
    private String brand;
    private String model;
    private String mac;
    private String androidId;
    private String imei;
    private String resolution;
    private String deviceId;

    /**
     * Arguments come in the order mac, imei, androidId, which differs from the order of the field
     * declarations.
     */
    public DeviceInfo(
        String rom,
        String brand,
        String model,
        String mac,
        String imei,
        String androidId,
        String resolution)
    {
        this.rom = rom;
        this.brand = brand;
        this.model = model;
        this.mac = mac;
        this.imei = imei;
        this.androidId = androidId;
        this.resolution = resolution;
    }

    public String valueOrDash(String v)
    {
        // TextUtils.isEmpty is true for both null and "", so either prints as "-".
        return isEmptyString(v) ? "-" : v;
    }


    public String getDeviceId()
    {
        return deviceId;
    }

    public boolean isEmptyString(String v)
    {
        return TextUtils.isEmpty(v);
    }

    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }

    @Override
    public String toString()
    {
        JSONObject deviceValue = new JSONObject();
        try
        {
            deviceValue.put("ROM", valueOrDash(this.rom));
            deviceValue.put("Brand", valueOrDash(this.brand));
            deviceValue.put("Model", valueOrDash(this.model));
            deviceValue.put("MAC", valueOrDash(this.mac));
            deviceValue.put("IMEI", valueOrDash(this.imei));
            deviceValue.put("AndroidID", valueOrDash(this.androidId));
            deviceValue.put("Resolution", valueOrDash(this.resolution));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // JSONObject.toString without indentation has no line breaks, so the JSON fits inside one
        // log line as its last field.
        return deviceValue.toString();
    }
}
