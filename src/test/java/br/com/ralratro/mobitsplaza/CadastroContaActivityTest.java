/*
 * Checks the sign-up screen's age rule by passing isValid birth dates set one day either side of
 * the eighteenth birthday, counted from today.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign-up takes only customers who are 18 or older. */
@RunWith(RobolectricTestRunner.class)
public class CadastroContaActivityTest {

    /**
     * Goes back the given years from today, then shifts by plusDays. For example, yearsAgo(18, -1)
     * gives someone who turned 18 yesterday, and yearsAgo(18, 1) gives someone who turns 18
     * tomorrow.
     */
    private static String yearsAgo(int years, int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
    }

    @Test
    public void birthDateMustBeAtLeastEighteenYearsAgo() {
        CadastroContaActivity cadastro = Robolectric.buildActivity(CadastroContaActivity.class).setup().get();
        assertTrue(cadastro.isValid(yearsAgo(18, -1)));
        assertTrue(cadastro.isValid(yearsAgo(40, 0)));
        // One day short of eighteen is still rejected, so the boundary is the birthday itself.
        assertFalse(cadastro.isValid(yearsAgo(18, 1)));
    }
}
