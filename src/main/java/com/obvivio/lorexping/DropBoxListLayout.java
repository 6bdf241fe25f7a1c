/*
 * Adds nothing to RelativeLayout; its three constructors forward the context, attributes and
 * default style, so it can be built in code or inflated from XML.
 */
package com.obvivio.lorexping;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DropBoxListLayout extends RelativeLayout {

	public DropBoxListLayout(Context context) {
		super(context);
	}
	public DropBoxListLayout(Context context, AttributeSet attrs){
		super(context,attrs);
	}
	public DropBoxListLayout(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
	}
}
