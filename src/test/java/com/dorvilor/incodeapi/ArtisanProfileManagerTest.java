package com.dorvilor.incodeapi;

import com.dorvilor.analytics.VariableSource;
import com.dorvilor.analytics.VariableType;
import com.dorvilor.incodeapi.ArtisanProfileManager.QueueOperationType;
import com.dorvilor.incodeapi.ArtisanProfileManager.QueuedUserVariableOperation;
import com.dorvilor.services.ArtisanService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** User profile variables are queued while no service is connected; the refused service takes none. */
@RunWith(RobolectricTestRunner.class)
public class ArtisanProfileManagerTest {

    /**
     * The queue belongs to the singleton and persists across tests, so the helpers below read from
     * its end.
     */
    private static List<QueuedUserVariableOperation> queue() {
        return ArtisanProfileManager.getInstance().getProfileSetupQueue();
    }

    /**
     * fromEnd counts back from the newest entry: 1 is the last one queued, 4 the fourth from last.
     */
    private static QueuedUserVariableOperation last(int fromEnd) {
        List<QueuedUserVariableOperation> queue = queue();
        return queue.get(queue.size() - fromEnd);
    }

    @Test
    public void profileVariablesWaitInTheQueueWhileNoServiceTakesThem() {
        // The service is created but never activated, so nothing drains the queue and every call
        // below stays in it.
        ServiceController<ArtisanService> service = Robolectric.buildService(ArtisanService.class).create();

        ArtisanProfileManager.setUserFirstName("Ada");
        ArtisanProfileManager.registerNumber("quiz score!", 7);
        ArtisanProfileManager.setLocationValue("home", new ArtisanLocationValue(51.5, -0.1));
        ArtisanProfileManager.clearVariableValue("quiz score!");

        // The four calls above queue in call order, so the first name is fourth from the end.
        QueuedUserVariableOperation firstName = last(4);
        assertEquals(QueueOperationType.SET, firstName.getOperation());
        assertEquals("firstName", firstName.getVariable());
        assertEquals("Ada", firstName.getValue());
        assertEquals(VariableSource.ARTISAN, firstName.getSource());
        QueuedUserVariableOperation score = last(3);
        assertEquals(QueueOperationType.REGISTER, score.getOperation());
        // A registered name loses its spaces and punctuation, "quiz score!" becoming "quizscore",
        // while the clear below keeps the name as given.
        assertEquals("quizscore", score.getVariable());
        assertEquals(VariableType.FLOAT, score.getType());
        // A location is stored longitude first: (51.5, -0.1) becomes "-0.1,51.5".
        assertEquals("-0.1,51.5", last(2).getValue());
        assertEquals(QueueOperationType.CLEAR_VARIABLE, last(1).getOperation());
        assertEquals("quiz score!", last(1).getVariable());
        // No connected service has handed out an id, so it reads as empty rather than null.
        assertEquals("", ArtisanProfileManager.getArtisanId());
        service.destroy();
    }

    @Test
    public void nullValuesAndFlagsAreQueuedInTheirStoredForm() {
        ArtisanProfileManager.registerDateTime("trial end", null);
        assertNull(last(1).getValue());
        ArtisanProfileManager.setOptedOutOfEmail(true);
        // A true flag is stored as "1".
        assertEquals("1", last(1).getValue());
        assertEquals("optedOutOfEmail", last(1).getVariable());
    }
}
