package de.lorlavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.storage.OnObbStateChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PauseResumeActivityTest {
	@Test
	public void mountsTheObbAndFinishesOnTheCallback() throws Exception {
		String path = File.createTempFile("main", ".obb").getPath();
		PauseResumeActivity activity = Robolectric.buildActivity(PauseResumeActivity.class,
				new Intent().putExtra("obbPath", path)).setup().get();
		assertEquals("Mount OBB to " + path, ShadowLog.getLogsForTag("PauseResumeActivity").get(0).msg);
		assertFalse(activity.isFinishing());
		activity.listener.onObbStateChange(path, OnObbStateChangeListener.MOUNTED);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutExtrasMountsNothing() {
		PauseResumeActivity activity = Robolectric.buildActivity(PauseResumeActivity.class).setup().get();
		assertNull(activity.sm);
		assertFalse(activity.isFinishing());
	}
}
