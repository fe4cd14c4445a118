package vn.tordavio.wifimaps.map;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.tordavio.wifimaps.review.MapPoint;

/**
 * SquareData represents an information about map square
 */
public class SquareData
{
    /** Square key */
    public String squareKey;
    
    /** Square data timestamp */
	public long timestamp = 0;
	
	/** Square zoom level */
	public int zoom = -1;
	
	/** Dirty flag */
	public boolean isDirty = false;
	
	/** Points by key mapping */
	public HashMap<String, MapPoint> pointsByKey = new HashMap<String, MapPoint>();
	
	/** Point keys set */
	public HashSet<String> pointKeys = new HashSet<String>();
    
	/**
	 * Creates new data structure and pre-fills it with JSON blob 
	 * @param squareKey the square key
	 * @param squareBlob the JSON blob with points data
	 */
	public SquareData(String squareKey, String squareBlob)
	{
	    // The key is set before parsing, so malformed JSON leaves a keyed square with no points
	    // and timestamp 0.
	    this.squareKey = squareKey;
	    try
	    {
	        JSONArray jsonPoints = new JSONArray(squareBlob);
            addPoints(jsonPoints);
	    }
	    catch (JSONException e)
        {
            e.printStackTrace();
        }
	}
	
	/**
	 * Creates new data structure and fills it with cached data
	 * @param jsonSquare the JSON square object
	 */
	public SquareData(JSONObject jsonSquare)
	{
        try 
        {
            squareKey = jsonSquare.getString("square");
            // The timestamp records when the object was built, not any time carried in the JSON.
            timestamp = Clock.now();
            // A missing or null "points" entry leaves the square empty.
            if (!jsonSquare.isNull("points"))
            {
                JSONArray jsonPoints = jsonSquare.getJSONArray("points");
                addPoints(jsonPoints);
            }
        } 
        catch (Exception e) 
        {
            Logger.logError("Exception: " + e.getMessage());
            e.printStackTrace();
        }
	}
	
	/**
	 * Reads the points from JSON array and adds them to internal structure
	 * @param jsonPoints the JSON array to read from
	 */
	public void addPoints(JSONArray jsonPoints)
	{
        // A bad entry is logged and skipped without stopping the rest. A repeated key replaces the
        // earlier point in the map.
        for (int i = 0; i < jsonPoints.length(); i++)
        {
            try 
            {
                JSONObject jsonPoint = jsonPoints.getJSONObject(i);
                MapPoint point = new MapPoint(jsonPoint);
                pointKeys.add(point.getKey());
                pointsByKey.put(point.getKey(), point);
            } 
            catch (Exception e)
            {
                Logger.logError("Exception: " + e.getMessage());
                e.printStackTrace();
            }
        }
	}
	
    /**
     * Serializes data to JSON format
     * @return the JSON blob representing this data structure
     */
    public String toJson()
    {
        JSONObject result = new JSONObject();
        try 
        {
            // Writes the "square" and "points" names the JSONObject constructor reads back.
            // Timestamp, zoom and the dirty flag are not written.
            result.put("square", squareKey);
            JSONArray points = new JSONArray();
            // Point order follows HashSet iteration, not insertion.
            for (String pointKey : pointKeys)
            {
                points.put(pointsByKey.get(pointKey).toJson());
            }
            result.put("points", points);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return result.toString();
    }
	
    /**
     * Returns a string representation of data structure
     * @return the string representation
     */
	@Override
	public String toString()
	{
	    return toJson();
	}
	
	/**
	 * Compares this data structure with other one
	 * @param another the other data structure to compare with
	 * @return TRUE if they are equal, FALSE if not
	 */
	@Override
	public boolean equals(Object another)
	{
		boolean result = false;
		
	    if (this == another)
	    {
	        result = true;
	    }
	    else if (another == null)
	    {
	        result = false;
	    }
	    else if (getClass() != another.getClass())
	    {
	        result = false;
	    }
	    else 
	    {
	        SquareData sdAnother = (SquareData)another;
	        
	        // Squares are compared by key, point count, then key membership.
	        if (!squareKey.equals(sdAnother.squareKey))
	        {
	            result = false;
	        }
	        else if (pointsByKey.size() != sdAnother.pointsByKey.size())
	        {
	            result = false;
	        }
	        else
	        {
	        	result = true;
	        	for (String pointKey : pointKeys)
	        	{
	        		if (sdAnother.pointKeys.contains(pointKey))
	        		{
		        		MapPoint point = pointsByKey.get(pointKey);
	        			if (!point.equals(sdAnother.pointsByKey.get(pointKey)))
	        			{
	        				result = false;
	        				break;
	        			}
	        		}
	        		else
	        		{
        				result = false;
        				break;
	        		}
				}
	        }
	    }
	    
	    return result;
	}
}
