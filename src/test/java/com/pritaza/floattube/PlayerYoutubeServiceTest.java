package com.pritaza.floattube;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerPage.class)
public class PlayerYoutubeServiceTest {
    @Test
    public void explore() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, PlayerYoutubeService.class).putExtra("URL", "https://www.youtube.com/watch?v=abc123&t=5");
        ServiceController<PlayerYoutubeService> controller = Robolectric.buildService(PlayerYoutubeService.class, intent).create().startCommand(0, 1);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        View floating = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
        System.out.println("bridge " + PlayerPage.bridge(floating));
        PlayerPage.ready(floating);
        System.out.println("commands " + PlayerPage.commands);
    }
}
