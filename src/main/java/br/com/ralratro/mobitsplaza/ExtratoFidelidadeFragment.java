/*
 * Draws the loyalty statement for a Customer built from the host activity. Each statement entry
 * gets its own inflated row, added to a LinearLayout. After the rows come the final balance and a
 * footer with the plan, validity, expiration date and point totals. All numbers pass through one
 * DecimalFormat "#,##0.##" that uses the default locale's symbols, so in an English locale 1234.5
 * shows as "1,234.5" and 10.0 as "10". Missing values show as "-" or as 0, depending on the field.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model2.Customer;
import app.model2.LoyaltyStatement;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import java.text.DecimalFormat;

import org.json.JSONException;

public class ExtratoFidelidadeFragment extends RalratroPlazaFragment {
    
    /**
     * Kept as a field and set in preencherRodape; it is null until the view has been created.
     */
    public TextView validade;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is filled before it is returned; attachToRoot is false because the fragment
        // manager attaches the view itself.
        View layout = preencherTela(inflater.inflate(R.layout.extrato_fidelidade_frag, container, false));
        
        return layout;
    }
    
    private View preencherTela(View layout) {
        // The data comes from the host activity's context, where ExtratoFidelidadeActivity saves
        // the fetched customer just before it creates this fragment.
        Customer fid = new Customer(getActivity());
        DecimalFormat df = new DecimalFormat("#,##0.##");
        
        LinearLayout layoutExtrato = (LinearLayout) layout.findViewById(R.id.fidelidade_layout_extrato);
        
        // When the list is null, no rows are added, but the balance and footer are still filled.
        if (fid.getLoyaltyStatements() != null) {
            for (LoyaltyStatement extratoFidelidade : fid.getLoyaltyStatements()) {
                // The row is inflated with a null parent, so its root layout_ attributes are
                // dropped and addView applies LinearLayout's default params.
                View itemExtrato = LayoutInflater.from(getActivity()).inflate(R.layout.item_extrato_fidelidade, null);
                
                // Descrição
                TextView descricao = (TextView) itemExtrato.findViewById(R.id.fidelidade_extrato_item);
                // A null or empty description is replaced by a placeholder string.
                if (extratoFidelidade.description != null && !extratoFidelidade.description.isEmpty()) {
                    descricao.setText(extratoFidelidade.description);
                }
                else {
                    descricao.setText(R.string.erro_extrato_sem_descricao);
                }
                
                // Builds "date" alone, or "date | <expira_em text> <expirationDate>" when an
                // expiration date exists.
                StringBuilder dataEValidade = new StringBuilder(extratoFidelidade.date);
                if (extratoFidelidade.expirationDate != null) {
                    dataEValidade.append(" | ").append(getString(R.string.expira_em)).append(" ").append(extratoFidelidade.expirationDate);
                }
                
                // Data
                TextView data = (TextView) itemExtrato.findViewById(R.id.fidelidade_extrato_data);
                data.setText(dataEValidade.toString());
                
                // Pontos
                TextView pontos = (TextView) itemExtrato.findViewById(R.id.fidelidade_extrato_pontos);
                // Null points show "-", while a value such as 12.5 shows "12.5".
                if (extratoFidelidade.points != null) {
                    pontos.setText(df.format(extratoFidelidade.points));
                }
                else {
                    pontos.setText("-");
                }
                
                layoutExtrato.addView(itemExtrato);
            }
        }
        
        TextView saldo = (TextView) layout.findViewById(R.id.fidelidade_saldo_final);
        // The balance defaults to "-" when the customer has none.
        String txtSaldo = "-";
        if (fid.getBalance() != null) {
            txtSaldo = df.format(fid.getBalance());
        }
        saldo.setText(txtSaldo);
        
        preencherRodape(layout, df, fid);
        
        return layout;
    }
    
    public void preencherRodape(View layout, DecimalFormat df, Customer fid) {
        TextView plano = (TextView) layout.findViewById(R.id.fidelidade_plano);
        plano.setText(fid.getModality());
        
        validade = (TextView) layout.findViewById(R.id.fidelidade_validade);
        
        View validadeLayout = layout.findViewById(R.id.validadeLayout);
        
        // The whole validity row is hidden with GONE, so it takes no space, when the date is null
        // or empty.
        if (fid.getValidityDate() != null && !fid.getValidityDate().isEmpty()) {
            
            validadeLayout.setVisibility(View.VISIBLE);
            validade.setText(fid.getValidityDate());
        }
        else {
            validadeLayout.setVisibility(View.GONE);
        }
        
        TextView dataExpiracao = (TextView) layout.findViewById(R.id.fidelidade_data_expiracao);
        dataExpiracao.setText(fid.getExpireDate());
        
        TextView saldoExpirar = (TextView) layout.findViewById(R.id.fidelidade_saldo_expirar);
        saldoExpirar.setText(df.format(fid.getBalanceExpiring()));
        
        TextView totalAcumulado = (TextView) layout.findViewById(R.id.fidelidade_total_acumulado);
        // Each of the three totals is read from the raw JSON in data. A missing key, a JSON null,
        // or a value that getDouble cannot read as a number leaves the total at 0, because the
        // JSONException is swallowed.
        Double acumulados = 0D;
        try {
            if (!fid.data.isNull("pontos_acumulados")) {
                acumulados = fid.data.getDouble("pontos_acumulados");
            }
        }
        catch (JSONException e) {
        }    
        totalAcumulado.setText(df.format(acumulados));
      
        TextView totalExpirado = (TextView) layout.findViewById(R.id.fidelidade_total_expirado);
        // Expired points follow the same read-or-0 rule as accumulated points.
        Double expirado = 0D;
        try {
            if (!fid.data.isNull("pontos_expirados")) {
                expirado = fid.data.getDouble("pontos_expirados");
            }
        }
        catch (JSONException e) {
        }
        totalExpirado.setText(df.format(expirado));
        
        TextView totalUtilizado = (TextView) layout.findViewById(R.id.fidelidade_total_utilizado);
        // Used points follow the same read-or-0 rule as well.
        Double utilizado = 0D;
        try {
            if (!fid.data.isNull("pontos_utilizados")) {
                utilizado = fid.data.getDouble("pontos_utilizados");
            }
        }
        catch (JSONException e) {
        }
        totalUtilizado.setText(df.format(utilizado));
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
}
