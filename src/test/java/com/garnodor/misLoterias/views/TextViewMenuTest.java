package com.garnodor.misLoterias.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextViewMenuTest {

	@Test
	public void menuLabelLoadsItsBundledFontInWhite() {
		TextViewMenu label = new TextViewMenu(RuntimeEnvironment.getApplication());
		assertNotNull(label.getTypeface());
		assertEquals(Color.WHITE, label.getCurrentTextColor());
	}
}
