/*
 * Builds map marker bitmaps and Google Maps BitmapDescriptor objects from drawable resources.
 * There are two kinds: count bubbles that print a network count on a base pin, and spot pins whose
 * color reflects a people level, with the spot type's icon drawn on top. One shared instance is
 * kept. Its constructor stores the screen density in a static field, which pin layout uses for
 * pixel offsets. Each bitmap lookup checks a SparseArray by integer key before drawing anything.
 */
package vn.tordavio.wifimaps.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import vn.tordavio.wifimaps.R;
import vn.tordavio.wifimaps.review.PointFormatter;
import vn.tordavio.wifimaps.review.SpotType;

public class MarkerIconFactory {
	
	/**
	 * Created lazily by getInstance; the Resources passed on later calls are ignored.
	 */
	private static MarkerIconFactory instance = null;
	private Resources resources;
	private Bitmap basePin;
	private int baseWidth, baseHeight; 
	private SparseArray countCache = new SparseArray(300), pinCache = new SparseArray(300);
	public static float density = 1;
	
	public static MarkerIconFactory getInstance(Resources resources) {
		if (instance==null) {
			instance = new MarkerIconFactory(resources);
		}
		return instance;
	}
	
	public MarkerIconFactory(Resources resources) {
		this.resources = resources;
		density = resources.getDisplayMetrics().density;
		basePin = BitmapFactory.decodeResource(resources, R.drawable.pin_spots);
		baseWidth = basePin.getWidth();
		baseHeight = basePin.getHeight();
	}

	public Bitmap countBitmap(int count) {
		// Counts above 2000 are cut down to whole thousands by integer division. For example, 2600
		// becomes 2000 and is labeled "2K". Exactly 2000 also takes the "K" form.
		if (count>2000)
			count = (Math.round(count/1000))*1000;
		Bitmap result = (Bitmap) countCache.get(count);
		if (result==null) {
			String snum = "";
			if (count>=2000) {
				snum = Integer.toString(Math.round(count/1000)) + "K";
			} else {
				snum = Integer.toString(count);
			}
			result = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			Paint p = new Paint();
			p.setTextSize(resources.getDimension(R.dimen.wifi_bubble_text));
			p.setFakeBoldText(true);
			p.setColor(resources.getColor(R.color.text_bubble_netcount));
			p.setStyle(Paint.Style.FILL);
			canvas.drawBitmap(basePin, 0, 0, null);
			// The advance width of "Y" stands in for the text height, so the baseline at
			// (baseHeight+ht)/2 roughly centers the label vertically.
			float ht = p.measureText("Y"); 
			float tw = p.measureText(snum);
			canvas.drawText(snum, (baseWidth-tw)/2, (baseHeight+ht)/2, p);
		}
		return result;
	}
	
	public BitmapDescriptor countDescriptor(int count) {
		return BitmapDescriptorFactory.fromBitmap(countBitmap(count));
	}
	
	public Bitmap pinBitmap(SpotType spotType, int people, boolean isPressed) {
		// The key packs the type ordinal, people and pressed state as decimal digits. For example,
		// ordinal 2, people 3 and pressed gives 231. Keys stay unique only while people is 0 to 9.
		int key = spotType.ordinal()*100 + people*10 + (isPressed?1:0);
		Bitmap result = (Bitmap) pinCache.get(key), pin;
		if (result==null) {
			if (spotType==SpotType.PST_UNKNOWN) {
				// Here and below, people 0 selects gray, 3 selects orange and any other value
				// selects green, each in a pressed or normal form.
				result = BitmapFactory.decodeResource(resources, 
					(people==0)?(isPressed?R.drawable.pin_wi_fi_gray_pr:R.drawable.pin_wi_fi_gray_np):
					((people==3)?(isPressed?R.drawable.pin_wi_fi_orange_pr:R.drawable.pin_wi_fi_orange_np):
						(isPressed?R.drawable.pin_wi_fi_green_pr:R.drawable.pin_wi_fi_green_np)));
			} else {
				Bitmap basepin = BitmapFactory.decodeResource(resources, 
						(people==0)?(isPressed?R.drawable.pin_gray_pr:R.drawable.pin_gray_np):
						((people==3)?(isPressed?R.drawable.pin_orange_pr:R.drawable.pin_orange_np):
							(isPressed?R.drawable.pin_green_pr:R.drawable.pin_green_np)));
				int w = basepin.getWidth(), h = basepin.getHeight();
				result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(result);
				Drawable basepd = new BitmapDrawable(resources, basepin);
				basepd.setBounds(0, 0, basepin.getWidth()-1, basepin.getHeight()-1);
				basepd.draw(canvas);
				int pinCenterX = w;
				// The type icon is centered horizontally and within the height above the bottom 12
				// dp. pinCenterX holds the full width because the bounds below halve it.
				int pinCenterY = (int) (h - 12*density);
				pin = BitmapFactory.decodeResource(resources, PointFormatter.getIconResource(spotType));							
				if (pin!=null) {
					int pw = pin.getWidth(), ph = pin.getHeight();
					Drawable pd = new BitmapDrawable(resources, pin);
					pd.setBounds((pinCenterX-pw)/2, (pinCenterY-ph)/2, (pinCenterX+pw)/2, (pinCenterY+ph)/2);
					pd.draw(canvas);
					// The icon bitmap is recycled once it has been drawn into the result.
					pin.recycle();
				}
			}
		}
		return result;
	}
	
	public BitmapDescriptor pinDescriptor(SpotType spotType, int people, boolean isPressed) {
		Bitmap bitmap = pinBitmap(spotType, people, isPressed);
		BitmapDescriptor result = BitmapDescriptorFactory.fromBitmap(bitmap);
		// The bitmap is recycled as soon as the descriptor is built, so the caller gets only the
		// descriptor.
		bitmap.recycle();
		return result;
	}

	
}
