package com.jalderex.oxfordreferencingstyleguide;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
	@Override
	public final void a(f_2 builder){
		// Decodes images as 32-bit ARGB, keeping alpha and full colour at four bytes per pixel.
		builder.g = DecodeFormat.PREFER_ARGB_8888;		
	}
}
