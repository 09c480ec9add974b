/*
 * Shows a QR code built from the "codeUrl" extra of the launching Intent, under the name from the
 * "associationName" extra, and lets the user save the code as a photo. initComponents reads both
 * extras and builds the save popup. initView finds the views, and initListener and initData use
 * them, so it must run before both. initListener also needs the popup view that initComponents
 * inflates. Encoding runs on a worker thread that stores the result in codeBitmap and posts it to
 * the ImageView. The save button and onDestroy read that same field, and onDestroy frees its
 * pixels.
 */
package com.nortatra.familytree.activity.xiehui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortatra.familytree.FamilyApplication;
import com.nortatra.familytree.R;
import com.nortatra.familytree.base.BaseActivity;

import customviews.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * 商会二维码展示与保存
 */
public class AssocisationCodeActivity extends BaseActivity {

	// 要转换的二维码网址
	private String codeUrl;
	private ImageView iv_twocode;
	private Bitmap codeBitmap;
	/**
	 * Checked before encoding and again before the finished bitmap is shown. With 0, both steps go
	 * ahead.
	 */
	private int flag = 0;
	private String associationName = "";
	private TextView tv_association_name;
	private PopupWindow saveTwoCode;
	private View inflate;
	private LinearLayout ll_pop;

	@Override
	public void initComponents() {
		codeUrl = getIntent().getStringExtra("codeUrl");
		associationName = getIntent().getStringExtra("associationName");
		inflate = View.inflate(this, R.layout.pop_two_code, null);
		// The popup is built once here and reused for every long-press.
		saveTwoCode = getPopupWindow(inflate);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_associsation_code);
		ll_pop = (LinearLayout) findViewById(R.id.ll_pop);
		iv_twocode = (ImageView) findViewById(R.id.iv_twocode);
		tv_association_name = (TextView) findViewById(R.id.tv_association_name);
	}

	@Override
	public void initListener() {
		ll_pop.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Anchored to the QR image with bottom gravity, so the popup slides up from the
				// screen's bottom edge. Returning true consumes the long-press, so no ordinary
				// click fires after it.
				saveTwoCode.showAtLocation(iv_twocode, Gravity.BOTTOM, 0, 0);
				return true;
			}
		});
		inflate.findViewById(R.id.rl_pop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTwoCode.dismiss();
			}
		});
		inflate.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveTwoCode.dismiss();
			}
		});
		inflate.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// codeBitmap is null until the background encode finishes, so saving before then
				// does nothing.
				if (codeBitmap != null) {
					saveImageToGallery(AssocisationCodeActivity.this, codeBitmap);
				}
				saveTwoCode.dismiss();
			}
		});
	}

	@Override
	public void initData() {
		titleLeftAndCenter("商会二维码");
		tv_association_name.setText(associationName);
		twocode(codeUrl);
	}

	private void twocode(final String url) {

		// Encodes at most once per bitmap. If a bitmap already exists, only the redisplay below
		// runs.
		if (flag == 0 && codeBitmap == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						int width = iv_twocode.getWidth();
						int height = iv_twocode.getHeight();
						// Always renders at a fixed 1080 by 1080 size, whatever the view measures.
						// If encoding throws, the catch below leaves codeBitmap null, so the image
						// stays blank and saving does nothing.
						codeBitmap = qr_code(url, BarcodeFormat.QR_CODE, 1080, 1080);
						// Views may only be touched on the UI thread, so the finished bitmap is
						// handed over with post.
						iv_twocode.post(new Runnable() {
							public void run() {
								if (flag == 0) {
									iv_twocode.setImageBitmap(codeBitmap);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		// This runs whether or not a thread was started above. When codeBitmap already exists,
		// this post is what puts it back on screen.
		iv_twocode.post(new Runnable() {
			public void run() {
				iv_twocode.setImageBitmap(codeBitmap);
			}
		});
	}

	/**
	 * 生成二维码图片
	 */
	public Bitmap qr_code(String contents, BarcodeFormat format, int image_width, int image_height) throws WriterException {
		MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
		Map hints = new Hashtable();
		// Sets UTF-8 so that non-ASCII text such as Chinese characters in the contents is encoded
		// as UTF-8 bytes.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix bm = multiFormatWriter.encode(contents, format, image_width, image_height, hints);
		int width = bm.getWidth();
		int height = bm.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// A set cell in the BitMatrix is a dark module and becomes opaque black; every
				// other cell becomes opaque white. Pixels are stored row by row, so x=3, y=2 in a
				// 1080-wide matrix lands at index 2*1080+3 = 2163.
				if (bm.get(x, y)) {
					pixels[y * width + x] = 0xff000000;
				} else {
					pixels[y * width + x] = 0xffffffff;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, image_width, image_height);
		return bitmap;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// recycle frees the pixel memory at once. Setting the field to null afterwards keeps the
		// null checks elsewhere from using a freed bitmap.
		if (codeBitmap != null) {
			codeBitmap.recycle();
			codeBitmap = null;
		}
	}

	/**
	 * Writes bmp as a JPEG under DCIM/nortatra, named by the current millisecond time so files saved
	 * earlier are not overwritten.
	 */
	public static void saveImageToGallery(Context context, Bitmap bmp) {
		File appDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File albumDir = new File(appDir, "nortatra");
		if (!albumDir.exists()) {
			// mkdir creates only the last folder, nortatra, inside the public DCIM directory.
			albumDir.mkdir();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(albumDir, fileName);
		// 保存图片
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Quality 100 is the top JPEG setting. JPEG drops alpha, which loses nothing here
			// because every pixel written above is opaque.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// On a write failure the method returns before the scan broadcast and the toast, so
			// the user sees no success message.
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// 通知图库更新
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		// Uses the application object as the toast context rather than the Context passed in.
		ToastUtil.showToast(FamilyApplication.myApplication, "保存二维码成功");
	}

}
