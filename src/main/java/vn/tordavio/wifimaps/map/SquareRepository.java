package vn.tordavio.wifimaps.map;

import android.content.Context;
import android.database.Cursor;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ixmeno.lib.core.net.ServerConnection;
import com.ixmeno.lib.core.net.ServerType;

import vn.tordavio.wifimaps.review.MapPoint;
import vn.tordavio.wifimaps.review.Review;
import vn.tordavio.wifimaps.database.GeoCache;
import vn.tordavio.wifimaps.database.LastReviewCache;
import vn.tordavio.wifimaps.common.RequestBuilder;

/**
 * SquareRepository provides in-app repository facility
 * for map squares: reads them from the persistent cache
 * or fetches them from server.
 */
public class SquareRepository
{
	private Context context;
	
	/**
	 * Creates new square repository with the given application context
	 * @param context the application context to use
	 */
	public SquareRepository(Context context)
	{
		this.context = context.getApplicationContext();
	}

	/**
	 * Queries data from persistent cache layer
	 * @param keys set of squares keys to query
	 * @param zoom the square zoom
	 * @return the queried squares
	 */
	public SquareData[] loadFromCache(HashSet keys, int zoom)
	{
		GeoCache geoCache = GeoCache.getInstance(context);
		SquareData[] result = null;
		Cursor cursor = null;
		try
		{
			cursor = geoCache.querySquares(keys, zoom);
			// A null cursor yields an empty array.
			if (cursor == null)
			{
				result = new SquareData[0];
			}
			else
			{
				// Sized from the row count; the "square" column holds the JSON for each square.
				result = new SquareData[cursor.getCount()];
				if (cursor.moveToFirst())
				{
					int idx = 0;
					int colBlob = cursor.getColumnIndex("square");
					do
					{
						JSONObject jsonSquare = new JSONObject(cursor.getString(colBlob));
						result[idx++] = new SquareData(jsonSquare);
					}
					while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (cursor != null)
			{
				cursor.close();
			}
			// Any failure discards squares already read and returns an empty array, after closing
			// the cursor.
			result = new SquareData[0];
		}
		return result;
	}
	
	/**
	 * Fetches squares data from server side
	 * @param keys set of squares keys to query
	 * @param zoom the square zoom
	 */
	public SquareData[] fetchFromServer(HashSet keys, int zoom)
	{
		// One request is built for the key set, and each answer is parsed separately.
		String[] answers = ServerConnection.sendRequests(ServerType.SRV_WIFI, RequestBuilder.buildMapGetRequests(keys, zoom));
		HashSet result = new HashSet();
		if (answers != null)
		{
			try
			{
				// A malformed answer stops the loop, keeping squares from earlier answers only.
				for (String text : answers)
				{
					if (text != null && !text.isEmpty())
					{
						JSONObject jsonAnswer = new JSONObject(text);
						HashSet messages = parseMessages(jsonAnswer);
						result.addAll(messages);
					}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return (SquareData[]) result.toArray(new SquareData[result.size()]);
	}
	
	/**
	 * Reads the messages from answer and stores them into persistent cache
	 * @param jsonAnswer the JSON answer to parse
	 */
	private HashSet parseMessages(JSONObject jsonAnswer)
	{
		HashSet result = new HashSet();
		try
		{
			JSONArray jsonMessages = jsonAnswer.optJSONArray("messages");
			if (jsonMessages != null)
			{
				for (int i = 0; i < jsonMessages.length(); i++)
				{
					JSONObject jsonMessage = jsonMessages.getJSONObject(i);
					String squareKey = jsonMessage.getString("square");
					FilterMode mode = FilterMode.fromFlags(jsonMessage.getInt("flags"));
					// The whole message is cached, and SquareData reads its "square" and "points"
					// names.
					String squareBlob = jsonMessage.toString();
					// The cache stores the enum ordinal, so reordering FilterMode changes what
					// stored values mean.
					GeoCache.getInstance(context).saveSquare(squareKey, squareBlob, mode.ordinal());
					result.add(new SquareData(jsonMessage));
				}
			}
		}
		catch (Exception e)
		{
			// A failure stops the remaining messages, while those already saved stay cached.
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Refreshes point by loading it's last review from local cache and fetching
	 * missing attributes from server if needed
	 * @param point the point to refresh
	 * @return the refreshed point with filled fields
	 */
	public MapPoint refreshPoint(MapPoint point)
	{
		LastReviewCache cache = LastReviewCache.getInstance(context);
		// The local last review fills the point first, and the server is asked only if
		// needsRefresh still holds.
		MapPoint cached = cache.loadLastReview(point.getKey());
		if (cached != null)
		{
			point.review = cached.review;
			point.profile = cached.profile;
			point.updateFields();
		}
		if (point.needsRefresh())
		{
			String blob = ServerConnection.sendRequest(ServerType.SRV_WIFI, RequestBuilder.buildProfileGetRequest(point));
			if (blob != null)
			{
				JSONObject jsonReply = RequestBuilder.parseMessage(blob, 0); 
				if (jsonReply != null)
				{
					try
					{
						if (jsonReply.has("review"))
						{
							point.review = new Review(jsonReply.getJSONObject("review"));
						}
						if (jsonReply.has("profile"))
						{
							point.profile.setFromJson(jsonReply.getJSONObject("profile"));
						}
						point.updateFields();
						// A successful server reply is written back so the next call can skip the
						// request.
						cache.saveLastReview(point);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		// The same instance is returned, changed in place.
		return point;
	}
}
