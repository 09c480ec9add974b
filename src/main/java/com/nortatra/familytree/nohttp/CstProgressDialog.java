/*
 * A centred loading dialog built from the cstprogress_dg layout and CustProgressDialog style, with
 * a default loading message, that is not closed by touches outside it. createDialog stores each
 * new dialog in a static field. setMessage, setTitile and onWindowFocusChanged all act on that
 * static field rather than on the instance they are called on, so their effect lands on the most
 * recently created dialog.
 */
package com.nortatra.familytree.nohttp;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortatra.familytree.R;

public class CstProgressDialog extends Dialog
{
	private Context context = null;
	private static CstProgressDialog customProgressDialog = null;

	private CstProgressDialog(Context context)
	{
		super(context);
		this.context = context;
	}

	private CstProgressDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public static CstProgressDialog createDialog(Context context)
	{
		customProgressDialog = new CstProgressDialog(context, R.style.CustProgressDialog);
		customProgressDialog.setContentView(R.layout.cstprogress_dg);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		// This must follow setContentView; before it, tv_loadingmsg is not found and setMessage
		// silently sets nothing.
		customProgressDialog.setMessage("正在加载...");
		customProgressDialog.setCanceledOnTouchOutside(false);

		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (customProgressDialog == null)
		{
			return;
		}

		// Runs on every focus change, whether focus is gained or lost, and only makes the progress
		// bar visible.
		ProgressBar progressbar = (ProgressBar) customProgressDialog.findViewById(R.id.progressBar);
		progressbar.setVisibility(View.VISIBLE);
	}

	public CstProgressDialog setTitile(String strTitle)
	{
		// The title argument is ignored; the method only returns the static dialog so calls can be
		// chained.
		return customProgressDialog;
	}

	public CstProgressDialog setMessage(String strMessage)
	{
		TextView tvMsg = (TextView) customProgressDialog.findViewById(R.id.tv_loadingmsg);

		if (tvMsg != null)
		{
			tvMsg.setText(strMessage);
		}

		return customProgressDialog;
	}
}
