/*
 * Checks NfeProcessTask.checkStatus, which takes an HTTP status code and a response body and
 * throws MBLErroConexaoException for the statuses it refuses. refusal() builds a task on a bare
 * MBLExibirNotaActivity, passed as both of its first two arguments. It returns the thrown
 * exception, or null when the call returns normally.
 */
package app.network2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import br.com.ralratro.mbleitornf.MBLExibirNotaActivity;
import br.com.ralratro.mbleitornf.conexao.MBLErroConexaoException;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** How the receipt reader's processing service turns a refused receipt into what the user reads. */
@RunWith(RobolectricTestRunner.class)
public class NfeProcessTaskTest {

    private static MBLErroConexaoException refusal(int code, String body) throws JSONException {
        MBLExibirNotaActivity activity = Robolectric.buildActivity(MBLExibirNotaActivity.class).get();
        try {
            new NfeProcessTask(activity, activity, "http://nfe", "<html/>", "k").checkStatus(code, body);
        } catch (MBLErroConexaoException e) {
            return e;
        }
        return null;
    }

    @Test
    public void badRequestShowsTheServerErrorsOnePerLine() throws Exception {
        MBLErroConexaoException e = refusal(400, "{\"errors\":[\"Nota já cadastrada\",\"Loja não participante\"]}");
        // The error code is the HTTP status negated.
        assertEquals(-400, e.errorCode);
        // Each entry of the errors array becomes one line, and the lines are joined by newlines.
        assertEquals("Nota já cadastrada\nLoja não participante", e.message);
        // A JSON body without errors gives an empty message.
        assertEquals("", refusal(400, "{}").message);
        try {
            // A body that is not JSON lets the JSONException escape instead of a connection error.
            refusal(400, "<html>");
            fail("a 400 without JSON must be a JSON error");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void otherRefusalsKeepTheirCodesAndUnknownOnesPass() throws Exception {
        assertEquals(-403, refusal(403, "").errorCode);
        assertEquals(-401, refusal(401, "").errorCode);
        assertEquals(-404, refusal(404, "").errorCode);
        assertEquals(-500, refusal(500, "").errorCode);
        // Status 409 is not refused, so nothing is thrown and refusal returns null.
        assertEquals(null, refusal(409, ""));
    }
}
