/*
 * Checks how Customer reads a server JSON object: the Nepos term state, the gender label resource,
 * the Nepos token and the numeric id. withNepos wraps a given object under identidade_nepos, so
 * each case varies only the inner fields. new Customer() stands for a customer with no data at
 * all.
 */
package app.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

    private static Customer withNepos(JSONObject nepos) throws Exception {
        return new Customer(new JSONObject().put("identidade_nepos", nepos));
    }

    @Test
    public void neposTermIsActiveOnlyWhenAcceptedAfterRevoked() throws Exception {
        // Accepted after the last revocation, so the term is active.
        assertTrue(withNepos(new JSONObject().put("termo_aceito_em", "2026-03-02 10:00:00")
                .put("termo_revogado_em", "2026-03-01 10:00:00")).isTermActive());
        // Revoked after it was accepted, so it is inactive; the later of the two dates decides.
        assertFalse(withNepos(new JSONObject().put("termo_aceito_em", "2026-03-01 10:00:00")
                .put("termo_revogado_em", "2026-03-02 10:00:00")).isTermActive());
        // With no revocation date, an acceptance date that has no time part still counts.
        assertTrue(withNepos(new JSONObject().put("termo_aceito_em", "2026-03-01")).isTermActive());
        // An identity without an acceptance date is inactive, and so is a customer without any
        // identity.
        assertFalse(withNepos(new JSONObject()).isTermActive());
        assertFalse(new Customer().isTermActive());
        // An unreadable acceptance date counts as never accepted.
        assertFalse(withNepos(new JSONObject().put("termo_aceito_em", "ontem")).isTermActive());
    }

    @Test
    public void genderMapsFMAndEmptyAndKeepsTheLabelOtherwise() throws Exception {
        assertEquals(Integer.valueOf(R.string.cadastro_feminino), new Customer(new JSONObject().put("sexo", "f")).getGenderRes());
        assertEquals(Integer.valueOf(R.string.cadastro_masculino), new Customer(new JSONObject().put("sexo", "M")).getGenderRes());
        // An empty value maps to the prefer-not-to-say label, and the case of f or M does not
        // matter.
        assertEquals(Integer.valueOf(R.string.cadastro_prefiro_nao_informar), new Customer(new JSONObject().put("sexo", "")).getGenderRes());
        // Any other code, or no code, falls back to the generic gender label.
        assertEquals(Integer.valueOf(R.string.cadastro_sexo), new Customer(new JSONObject().put("sexo", "X")).getGenderRes());
        assertEquals(Integer.valueOf(R.string.cadastro_sexo), new Customer().getGenderRes());
    }

    @Test
    public void partnerTokenIsEmptyUnlessTheIdentityHasOne() throws Exception {
        assertEquals("", new Customer().getNeposToken());
        // A JSON null token reads as empty, not as the text null.
        assertEquals("", withNepos(new JSONObject().put("token", JSONObject.NULL)).getNeposToken());
        assertEquals("", withNepos(new JSONObject().put("token", "")).getNeposToken());
        assertEquals("tk-1", withNepos(new JSONObject().put("token", "tk-1")).getNeposToken());
    }

    @Test
    public void idIsZeroWhenMissingEmptyOrNotANumber() throws Exception {
        // An empty id gives 0 through both getValidId and getId.
        assertEquals(0, new Customer(new JSONObject().put("id", "")).getValidId());
        assertEquals(0, new Customer(new JSONObject().put("id", "abc")).getId());
        assertEquals(0, new Customer().getId());
        // A numeric string is parsed to its value.
        assertEquals(42, new Customer(new JSONObject().put("id", "42")).getValidId());
    }
}
