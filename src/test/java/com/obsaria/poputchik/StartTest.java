package com.obsaria.poputchik;

import android.widget.ListView;

import com.obsaria.poputchik.ui.navigation.NavigationActivity;
import com.obsaria.poputchik.ui.navigation.PreviewActivity;
import com.obsaria.poputchik.ui.routes.MyRoutesFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

	@Test
	public void theGuestIsLoggedInAndMyRoutesShows() throws Exception {
		NavigationActivity activity = startProgram();
		assertEquals(PreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> PSessionInfo.getInstance().getCurrentUser() != null);
		assertTrue(topFragment() instanceof MyRoutesFragment);
		ListView sideBar = (ListView) activity.findViewById(R.id.navigation_activity_list);
		assertNotNull(sideBar.findViewById(R.id.navigation_activity_btn_login));
		assertTrue(visibleTexts(sideBar).contains("Log in"));
	}
}
