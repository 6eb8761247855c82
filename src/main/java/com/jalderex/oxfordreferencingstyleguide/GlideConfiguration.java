/*
 * Glide module that asks Glide to prefer 32-bit ARGB_8888 bitmaps when decoding images and
 * registers no extra components.
 */
package com.jalderex.oxfordreferencingstyleguide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
	@Override
	public final void applyOptions(final Context context, final GlideBuilder builder){
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);		
	}

	@Override
	public final void registerComponents(final Context context, final Glide glide) {
	}
}
