/*
 * Builds a framed box from a packed bitmap and draws it behind an area. The constructor scales the
 * size arrays by MIDClient.sx and MIDClient.sy and keeps unscaled copies. It then cuts the
 * unselected and selected bitmaps into pieces with createImages, using the unscaled sizes because
 * the cuts are in source pixels. drawBG fills optional flat or gradient colours, draws the four
 * corners from the full bitmap, stretches the edge pieces between them, and tiles or centres the
 * background piece, picking the selected or unselected set by its flag.
 */
package com.garvavex.appever;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

public class Border {
    public static final int BRD_TYPE_NONE = 0;
    public static final int BRD_TYPE_PATTERN = 1;
    public static final int BRD_TYPE_SINGLE = 2;
    public static final int BRD_TYPE_CENTERED = 3;

    /**
     * Each size array is read as pairs, with even indices horizontal and odd indices vertical.
     * Entries 0 to 3 are the left, top, right and bottom edge thicknesses, and entries 4 to 11
     * extend the corners along the edges, so cutting and corner drawing read up to index 11.
     */
    public int[] brd_whs; // scaled
	public int[] orig_brd_whs; // unscaled
	public int[] brd_whAlts; // scaled
	public int[] orig_whAlts; // unscaled alternate image params
	public int[] brd_whMargins; // scaled
	/**
	 * brd_colOUs and brd_colOSs fill the whole margin-inset box in the unselected and selected
	 * states. When brd_colOU2s or brd_colOS2s is not -1, that fill becomes a vertical gradient
	 * ending in it.
	 */
	public int brd_colOUs;
	public int brd_colOU2s;
	public int brd_colOSs;
	public int brd_colOS2s;
	/**
	 * brd_colIUs and brd_colISs fill only the area inside the four edge thicknesses. In every
	 * colour field -1 skips the fill, and any other value is drawn with its alpha forced to
	 * opaque.
	 */
	public int brd_colIUs;
	public int brd_colISs;
	public int type; // one of predefined types (BRD_TYPE_*)

	/**
	 * The size arrays are kept by reference and scaled in place, so the caller's arrays change.
	 * The orig_ copies are taken before scaling; brd_whMargins gets no unscaled copy.
	 */
	public Border(byte[] imU, byte[] imS, int[] brd_whs, int[] brd_whAlts, int[] brd_whMargins, int brd_colOUs, int brd_colOU2s, int brd_colOSs, int brd_colOS2s, int brd_colIUs, int brd_colISs, int type) {
		this.brd_whs = brd_whs;
		if (this.brd_whs != null)
			orig_brd_whs = brd_whs.clone();
		this.brd_whAlts = brd_whAlts;
		if (this.brd_whAlts != null)
			orig_whAlts = brd_whAlts.clone();
		this.brd_whMargins = brd_whMargins;
		this.brd_colOUs = brd_colOUs;
		this.brd_colOU2s = brd_colOU2s;
		this.brd_colOSs = brd_colOSs;
		this.brd_colOS2s = brd_colOS2s;
		this.brd_colIUs = brd_colIUs;
		this.brd_colISs = brd_colISs;
		this.type = type;

		// Values are rounded to the nearest pixel, so a width of 7 with sx 1.5 becomes (int)(10.5
		// + 0.5) = 11.
		if (MIDClient.sx != 1.0 || MIDClient.sy != 1.0) {
			if (this.brd_whs != null) {
				for (int i = 0; i < this.brd_whs.length; i++) {
					if (i % 2 == 0)
						this.brd_whs[i] = (int)(this.brd_whs[i] * MIDClient.sx + 0.5);
					else
						this.brd_whs[i] = (int)(this.brd_whs[i] * MIDClient.sy + 0.5);
				}
			}

			if (this.brd_whAlts != null) {
				for (int i = 0; i < this.brd_whAlts.length; i++) {   
					if (i % 2 == 0)
						this.brd_whAlts[i] = (int)(this.brd_whAlts[i] * MIDClient.sx + 0.5);
					else
						this.brd_whAlts[i] = (int)(this.brd_whAlts[i] * MIDClient.sy + 0.5);
				}
			}

			if (this.brd_whMargins != null) {
				for (int i = 0; i < this.brd_whMargins.length; i++) {
					if (i % 2 == 0)
						this.brd_whMargins[i] = (int)(this.brd_whMargins[i] * MIDClient.sx + 0.5);
					else
						this.brd_whMargins[i] = (int)(this.brd_whMargins[i] * MIDClient.sy + 0.5);
				}
			}
		}

		// The alternate set, when given, takes precedence over brd_whs for cutting.
		int[] wh = orig_brd_whs;
		boolean includeBg = (type != BRD_TYPE_NONE);

		if (brd_whAlts != null) {
			wh = orig_whAlts;
		}

		// Without imU no pieces exist and imUs and imSs stay null, so drawBG draws only colours. A
		// missing imS makes the selected state reuse the unselected pieces.
		if (imU != null) {
			this.imUs = createImages(imU, wh, includeBg);

			if (imS != null) {
				this.imSs = createImages(imS, wh, includeBg);
			} else {
				this.imSs = this.imUs;
			}

		}
	}

    public Bitmap[] imUs;
	public Bitmap[] imSs;

	/**
	 * Returns six slots: 0 is the full decoded bitmap, 1 to 4 are the top, left, right and bottom
	 * edge strips, and 5 is the background. An edge strip leaves out the corner regions, which
	 * span the edge thickness plus extensions 4/5 (top-left), 6/7 (top-right), 8/9 (bottom-left)
	 * and 10/11 (bottom-right). A strip with no width or height stays null, and every slot stays
	 * null for null data.
	 */
	private Bitmap[] createImages(byte[] data, int[] wh, boolean includeBg)
	{
		Bitmap bm;
		Bitmap bg = null;
		int w;
		int h;
		int ix;
		int iy;
		int iw;
		int ih;
		Bitmap[] imgs = new Bitmap[6];

		if (data != null) {
			bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			w = bm.getWidth();
			h = bm.getHeight();

	        if (includeBg) {
				// The background is the interior inside the four edge thicknesses, scaled to
				// screen size because drawBG uses it at its own size. For example, a 40x30 bitmap
				// with edges 4, 3, 4, 3 gives a 32x24 piece taken at (4, 3).
				bg = Bitmap.createBitmap(bm, wh[0], wh[1], w - wh[0] - wh[2], h - wh[1] - wh[3]);

				if (MIDClient.sx != 1.0 || MIDClient.sy != 1.0) {
					bg = Bitmap.createScaledBitmap(bg, (int)(bg.getWidth() * MIDClient.sx + 0.5), (int)(bg.getHeight() * MIDClient.sy + 0.5), true);
				}
	        }

			imgs[0] = bm;

			// top border

			ix = wh[0] + wh[4]; iy = 0; iw = w - wh[0] - wh[4] - wh[6] - wh[2]; ih = wh[1];

			if (iw > 0 && ih > 0) {
				imgs[1] = Bitmap.createBitmap(bm, ix, iy, iw, ih);
			}

			// left side border

			ix = 0; iy = wh[1] + wh[5]; iw = wh[0]; ih = h - wh[1] - wh[5] - wh[9] - wh[3];

			if (iw > 0 && ih > 0) {
				imgs[2] = Bitmap.createBitmap(bm, ix, iy, iw, ih);
			}

			// right side border

			ix = w - wh[2]; iy = wh[1] + wh[7]; iw = wh[2]; ih = h - wh[1] - wh[7] - wh[11] - wh[3];

			if (iw > 0 && ih > 0) {
				imgs[3] = Bitmap.createBitmap(bm, ix, iy, iw, ih);
			}

			// bottom border

			ix = wh[0] + wh[8]; iy = h - wh[3]; iw = w - wh[0] - wh[8] - wh[10] - wh[2]; ih = wh[3];

			if (iw > 0 && ih > 0) {
				imgs[4] = Bitmap.createBitmap(bm, ix, iy, iw, ih);
			}

			imgs[5] = bg;
		}

		return imgs;
	}

	/**
	 * brd_whMargins must be non-null. x, y, w and h give the area before the margins inset it, and
	 * the canvas state is restored on return.
	 */
	public static void drawBG(Canvas c, int x, int y, int w, int h, boolean selected, Border border) {
		int x1 = x + border.brd_whMargins[0];
		int y1 = y + border.brd_whMargins[1];
		int boxW = w - (border.brd_whMargins[0] + border.brd_whMargins[2]);
		int boxH = h - (border.brd_whMargins[1] + border.brd_whMargins[3]);

		Bitmap[] bimages = selected ? border.imSs : border.imUs;
		Bitmap im = null;

		if (bimages != null)
			im = bimages[0];

		// wh holds scaled sizes for destinations, and who holds unscaled sizes for source
		// rectangles inside the bitmap. The alternate set wins when present.
		int[] wh = border.brd_whAlts, who;

		if (wh == null) {
			wh = border.brd_whs;
			who = border.orig_brd_whs;
		}
		else
			who = border.orig_whAlts;

		int colO = selected ? border.brd_colOSs : border.brd_colOUs;
		int col1 = selected ? border.brd_colOS2s : border.brd_colOU2s;
		int colI;

		if (colO != -1) {
			if (col1 != -1) {
				Paint paint = new Paint();
				paint.setShader(
						new LinearGradient(x1, y1, x1, y1 + boxH,
								0xff000000 | colO,
								0xff000000 | col1,
								Shader.TileMode.REPEAT));
				c.drawRect(x1, y1, x1 + boxW, y1 + boxH, paint);
			}			
			else {
				Paint paint = new Paint();
				paint.setColor(0xff000000 | colO);
				c.drawRect(x1, y1, x1 + boxW, y1 + boxH, paint);
			}
		}

		colI = selected ? border.brd_colISs : border.brd_colIUs;

		if (colI != -1) {
			Paint paint = new Paint();
			paint.setColor(0xff000000 | colI);
			c.drawRect(wh[0] + x1, wh[1] + y1, x1 + boxW - wh[2], y1 + boxH - wh[3], paint);
		}

		c.save();

		// corners are drawn from the full image, edges and background from the cut pieces
		if (im != null && boxW > 0 && boxH > 0) {
			int w2 = im.getWidth();
			int h2 = im.getHeight();

			// The corner is capped so it stops short of the far corner on a narrow box. With 6 on
			// each side, a 20-wide box keeps 6, but a 10-wide box gives min(6, 4) = 4.
			int posW = Math.min(wh[0] + wh[4], boxW - wh[6] - wh[2]);
			int posH = Math.min(wh[1] + wh[5], boxH - wh[9] - wh[3]);
			int posX = x1;
			int posY = y1;

			c.save();
			// The clip keeps the corner within its box even when the scaled destination rectangle
			// reaches further.
			c.clipRect(posX, posY, posX + posW, posY + posH);

			if (posW > 0 && posH > 0) {
				c.drawBitmap(im,
						new Rect(0, 0, posW, posH),
						new Rect(posX, posY, (int)(posW * MIDClient.sx + 0.5) + posX, (int)(posH * MIDClient.sy + 0.5) + posY), null);
			}

			c.restore();

			posW = wh[6] + wh[2];
			posH = Math.min(wh[1] + wh[7], boxH - wh[11] - wh[3]);
			posX = x1 + boxW - posW;
			posY = y1;

			c.save();
			c.clipRect(posX, posY, posX + posW, posY + posH);

			if (posW > 0 && posH > 0) {
				// Right-hand corners take their source from the bitmap's right edge using unscaled
				// widths, so the cut lines up with image pixels before it is drawn into the scaled
				// box.
				c.drawBitmap(im,
						new Rect(w2 - who[6] - who[2], 0, w2, posH),
						new Rect(posX, posY, posX + posW, (int)(posH * MIDClient.sy + 0.5) + posY), null);

			}

			c.restore();

			posW = Math.min(wh[0] + wh[8], boxW - wh[10] - wh[2]);
			posH = wh[9] + wh[3];
			posX = x1;
			posY = y1 + boxH - posH;

			c.save();

			c.clipRect(posX, posY, posX + posW, posY + posH);

			if (posW > 0 && posH > 0) {
				c.drawBitmap(im,
						new Rect(0, h2 - who[3] - who[9], posW, h2),
						new Rect(posX, posY, (int)(posW * MIDClient.sx + 0.5) + posX, posY + posH), null);
			}

			c.restore();

			posW = wh[10] + wh[2];
			posH = wh[11] + wh[3];
			posX = x1 + boxW - posW;
			posY = y1 + boxH - posH;

			c.save();
			c.clipRect(posX, posY, posX + posW, posY + posH);

			if (posW > 0 && posH > 0) {
				c.drawBitmap(im,
						new Rect(w2 - who[10] - who[2], h2 - who[3] - who[11], w2, h2),
						new Rect(posX, posY, posX + posW, posY + posH), null);
			}

			c.restore();

			// A null source rectangle stretches the whole strip across the span between the
			// corners. That span uses the uncapped corner sizes.
			if (bimages[1] != null) {
				int wLeft = wh[0] + wh[4];
				int wRight = wh[6] + wh[2];

				posX = x1 + wLeft;
				posW = boxW - wLeft - wRight;
				posY = y1;
				posH =  wh[1];
				c.drawBitmap(bimages[1], null, new Rect(posX, posY, posX + posW, posY + posH), null);
			}

			if (bimages[2] != null) {
				int hUp = wh[1] + wh[5];
				int hDown = wh[9] + wh[3];

				posX = x1;
				posW = wh[0];
				posY = y1 + hUp;
				posH = boxH - hUp - hDown;
				c.drawBitmap(bimages[2], null, new Rect(posX, posY, posX + posW, posY + posH), null);            
			}

			if (bimages[3] != null) {
				int hUp = wh[1] + wh[7];
				int hDown = wh[11] + wh[3];
				int thisWidth = wh[2];

				posX = x1 + boxW - thisWidth;
				posW = thisWidth;
				posY = y1 + hUp;
				posH = boxH - hUp - hDown;
				c.drawBitmap(bimages[3], null, new Rect(posX, posY, posX + posW, posY + posH), null);            
			}

			if (bimages[4] != null) { 
				int wLeft = wh[0] + wh[8];
				int wRight = wh[10] + wh[2];
				int thisHeight = wh[3];

				posX = x1 + wLeft;
				posW = boxW - wLeft - wRight;
				posY = y1 + boxH - thisHeight;
				posH = thisHeight;
				c.drawBitmap(bimages[4], null, new Rect(posX, posY, posX + posW, posY + posH), null);            
			}

			// BRD_TYPE_SINGLE draws the piece once at its own size, centred in the box. Other
			// types tile it over the same interior rectangle the inner colour fills.
			if (bimages[5] != null) { 
				if (border.type == Border.BRD_TYPE_SINGLE) { // big centered bg image
					c.drawBitmap(bimages[5], x1 + (boxW - bimages[5].getWidth()) / 2, y1 + (boxH - bimages[5].getHeight()) / 2, null);
				} else {
					Paint paint = new Paint();
					paint.setShader(
							new BitmapShader(bimages[5], Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
					c.drawRect(wh[0] + x1, wh[1] + y1, x1 + boxW - wh[2], y1 + boxH - wh[3], paint);
				}
			}
		}

		c.restore();

	}
}
