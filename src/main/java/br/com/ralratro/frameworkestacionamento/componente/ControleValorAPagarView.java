/*
 * Shows the amount to pay for a parking ticket, with any discount or coupon, in a layout inflated
 * into this LinearLayout. The constructor binds each child view to a public field, and the other
 * methods only change the text and visibility of those views. updateCouponState reads the ticket's
 * tariffs and promotion and picks one display: a plain amount, showTariffChange,
 * showTariffWithDiscount or showDiscountError. It then sets which coupon controls appear. Each
 * show method sets the discount name and posts limitarNomeDesconto to cap it at two lines.
 * updateTariffView is a shorter variant that shows a zero tariff and leaves the coupon controls as
 * they are.
 */
package br.com.ralratro.frameworkestacionamento.componente;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.frameworkestacionamento.modelo.MBCupomEstacionamentoWPS;
import br.com.ralratro.frameworkestacionamento.modelo.PromocaoEstacionamentoWPS;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import app.parking.ui.ParkingViewClickListener;
import app.parking.model.ParkingTicket;
import app.util.CurrencyFormatter;

public class ControleValorAPagarView extends LinearLayout {
   public TextView originalValueView;
   public TextView discountView;
   public TextView discountNameView;
   public TextView appliedInfoView;
   public TextView errorInfoView;
   public TextView errorDiscountView;
   public TextView tariffView;
   public Button seeMoreButton;
   public LinearLayout discountWrapper;
   public LinearLayout subtotalWrapper;
   public View addCouponLayout;
   public View removeCouponLayout;
   public View allowCouponLayout;

   /**
    * Posted on discountNameView after its text is set. A name longer than two lines is cut to two
    * and the see-more button shows, with the full line count in its tag (5 lines gives maxLines 2
    * and tag 5). lineCount is 0 until the view has been laid out, so a run before layout hides the
    * button.
    */
   public final void limitarNomeDesconto() {
      int lineCount = this.discountNameView.getLineCount();
      if (lineCount > 2) {
         this.discountNameView.setMaxLines(2);
         this.seeMoreButton.setTag(lineCount);
         this.seeMoreButton.setVisibility(VISIBLE);
      } else {
         this.seeMoreButton.setVisibility(GONE);
      }
   }

   public ControleValorAPagarView(Context context, AttributeSet attrs) {
      super(context, attrs);
      ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.mb_valor_a_pagar, this);
      this.discountWrapper = this.findViewById(R.id.pagamento_wrapper_tarifa_com_desconto);
      this.subtotalWrapper = this.findViewById(R.id.pagamento_wrapper_subtotal);
      this.originalValueView = this.findViewById(R.id.pagamento_valor_original_ticket);
      this.discountView = this.findViewById(R.id.pagamento_desconto_ticket);
      this.discountNameView = this.findViewById(R.id.nome_desconto);
      this.appliedInfoView = this.findViewById(R.id.infoDescontoAplicado);
      this.errorInfoView = this.findViewById(R.id.info_erro_ao_aplicar_desconto);
      this.errorDiscountView = this.findViewById(R.id.erro_pagamento_desconto_ticket);
      this.tariffView = this.findViewById(R.id.pagamento_tarifa_ticket);
      this.seeMoreButton = this.findViewById(R.id.bt_ver_mais);
      // Clicks go to a ParkingViewClickListener built with this view. The button's tag, set by
      // limitarNomeDesconto, holds the name's full line count.
      this.seeMoreButton.setOnClickListener(new ParkingViewClickListener(2, this));
      this.addCouponLayout = this.findViewById(R.id.adicionar_cupom_layout);
      this.removeCouponLayout = this.findViewById(R.id.remover_cupom_layout);
      this.allowCouponLayout = this.findViewById(R.id.permite_cupom_layout);
   }

   /**
    * Shows the original value, the discount line and the resulting tariff. It hides both error
    * lines, so nothing from an earlier showDiscountError stays visible. coupon only picks the
    * applied-info wording: coupon applied or discount applied.
    */
   public final void showTariffWithDiscount(String originalValue, String discountName, String discount, String tariff, boolean coupon) {
      this.discountWrapper.setVisibility(VISIBLE);
      this.subtotalWrapper.setVisibility(VISIBLE);
      this.originalValueView.setText(originalValue);
      this.discountView.setText(discount);
      this.discountView.setVisibility(VISIBLE);
      this.tariffView.setText(tariff);
      this.errorInfoView.setVisibility(GONE);
      this.errorDiscountView.setVisibility(GONE);
      // A null originalValue hides the subtotal row again right after it was made visible, leaving
      // only the discount and the tariff.
      if (originalValue == null) {
         this.subtotalWrapper.setVisibility(GONE);
      }

      // A null or empty name falls back to the default discount name string, so the name line is
      // never blank.
      if (discountName != null && !discountName.isEmpty()) {
         this.discountNameView.setText(discountName);
      } else {
         this.discountNameView.setText(R.string.mb_nome_desconto_padrao);
      }

      // Posted instead of called directly, so the line count is read after the new text has been
      // laid out.
      this.discountNameView.post(this::limitarNomeDesconto);
      this.appliedInfoView.setVisibility(VISIBLE);
      if (coupon) {
         this.appliedInfoView.setText(R.string.mb_cupom_aplicado);
      } else {
         this.appliedInfoView.setText(R.string.mb_desconto_aplicado);
      }

   }

   /**
    * Shows a tariff-change discount: the name and tariff appear, while the subtotal row and
    * discount amount stay hidden. The error lines are cleared as in showTariffWithDiscount.
    */
   public final void showTariffChange(String discountName, String tariff, boolean coupon) {
      this.discountWrapper.setVisibility(VISIBLE);
      this.subtotalWrapper.setVisibility(GONE);
      this.discountView.setVisibility(GONE);
      this.tariffView.setText(tariff);
      this.errorInfoView.setVisibility(GONE);
      this.errorDiscountView.setVisibility(GONE);
      if (discountName != null && !discountName.isEmpty()) {
         this.discountNameView.setText(discountName);
      } else {
         this.discountNameView.setText(R.string.mb_nome_desconto_padrao);
      }

      this.discountNameView.post(this::limitarNomeDesconto);
      this.appliedInfoView.setVisibility(VISIBLE);
      if (coupon) {
         this.appliedInfoView.setText(R.string.mb_cupom_aplicado);
      } else {
         this.appliedInfoView.setText(R.string.mb_desconto_aplicado);
      }

   }

   /**
    * Shows that the discount or coupon could not be applied. The applied-info text and discount
    * amount are hidden and the error lines are shown; coupon picks the coupon or discount error
    * wording.
    */
   public final void showDiscountError(String originalValue, String discountName, String tariff, boolean coupon) {
      this.discountWrapper.setVisibility(VISIBLE);
      this.appliedInfoView.setVisibility(GONE);
      this.discountView.setVisibility(GONE);
      this.errorInfoView.setVisibility(VISIBLE);
      this.errorDiscountView.setVisibility(VISIBLE);
      this.tariffView.setText(tariff);
      this.originalValueView.setText(originalValue);
      if (coupon) {
         this.errorInfoView.setText(R.string.mb_erro_ao_aplicar_cupom);
      } else {
         this.errorInfoView.setText(R.string.mb_erro_ao_aplicar_desconto);
      }

      if (discountName != null && !discountName.isEmpty()) {
         this.discountNameView.setText(discountName);
      } else {
         this.discountNameView.setText(R.string.mb_nome_desconto_padrao);
      }

      this.discountNameView.post(this::limitarNomeDesconto);
   }

   // Chooses which summary (plain tariff, tariff change, discount or error) and which coupon buttons are shown.
   public final void updateCouponState(ParkingTicket ticket, MBCupomEstacionamentoWPS coupon, boolean hasError) {
      boolean hasCoupon;
      if (coupon != null) {
         hasCoupon = true;
      } else {
         hasCoupon = false;
      }

      // Lifts any two-line cap from an earlier run (Integer.MAX_VALUE lines). The new name is then
      // laid out in full before the posted limitarNomeDesconto counts its lines.
      this.discountNameView.setMaxLines(2147483647);
      // Nothing is owed even before discounts; for example, tariffWithoutDiscount 10 and
      // paidTariff 10 give 0. Only the amount to pay is shown, with no discount block and no
      // remove control.
      if (ticket.tariffWithoutDiscount - ticket.paidTariff <= 0) {
         String amount = CurrencyFormatter.format(ticket.getAmountToPay());
         this.discountWrapper.setVisibility(GONE);
         this.tariffView.setText(amount);
         this.removeCouponLayout.setVisibility(GONE);
         // Here the discounted tariff is covered as well, so add-coupon is hidden. Only a
         // MUDANCA_TARIFA promotion brings back the remove control, labelled for a coupon when one
         // is attached and for a discount otherwise.
         if (ticket.tariff - ticket.paidTariff <= 0) {
            this.addCouponLayout.setVisibility(GONE);
            PromocaoEstacionamentoWPS promotion = ticket.promotion;
            if (promotion != null && promotion.getTipoDesconto() != null && ticket.promotion.getTipoDesconto().equals("MUDANCA_TARIFA")) {
               if (hasCoupon) {
                  this.removeCouponLayout.setVisibility(VISIBLE);
                  ((Button)this.findViewById(R.id.bt_remover_cupom)).setText(R.string.mb_acao_remover_cupom);
                  // updateCouponState only ever makes allowCouponLayout visible and never hides
                  // it; only setAllowCouponVisible(false) sets it to GONE.
                  if (this.allowCouponLayout.getVisibility() == GONE) {
                     this.allowCouponLayout.setVisibility(VISIBLE);
                  }
               } else {
                  this.removeCouponLayout.setVisibility(VISIBLE);
                  ((Button)this.findViewById(R.id.bt_remover_cupom)).setText(R.string.mb_acao_remover_desconto);
                  if (this.allowCouponLayout.getVisibility() == GONE) {
                     this.allowCouponLayout.setVisibility(VISIBLE);
                  }
               }
            }
         } else {
            // The discounted tariff still exceeds what was paid, for example tariff 8 and
            // paidTariff 5, so the add-coupon control is shown.
            this.addCouponLayout.setVisibility(VISIBLE);
         }
         return;
      }

      // An error with an attached coupon wins over every other display. The coupon's title is
      // shown as the failed discount, and only the remove control stays.
      if (hasError && hasCoupon) {
         this.showDiscountError(CurrencyFormatter.format(ticket.getSavings()), coupon.getTitulo(), CurrencyFormatter.format(ticket.getAmountToPay()), hasCoupon);
         ((Button)this.findViewById(R.id.bt_remover_cupom)).setText(R.string.mb_acao_remover_cupom);
         this.addCouponLayout.setVisibility(GONE);
         this.removeCouponLayout.setVisibility(VISIBLE);
         return;
      }

      // The MUDANCA_TARIFA check comes before the amount comparison, so such a promotion shows as
      // a tariff change even when tariffWithoutDiscount equals tariff.
      PromocaoEstacionamentoWPS promotion = ticket.promotion;
      if (promotion != null && promotion.getTipoDesconto() != null && ticket.promotion.getTipoDesconto().equals("MUDANCA_TARIFA")) {
         String title;
         if (ticket.promotion != null) {
            title = ticket.promotion.getTitulo();
         } else {
            title = null;
         }

         this.showTariffChange(title, CurrencyFormatter.format(ticket.getAmountToPay()), hasCoupon);
         // With a coupon, the remove control reads as removing the coupon. Without one, it reads
         // as removing the discount and the allow-coupon layout is revealed. Add-coupon is hidden
         // either way.
         if (hasCoupon) {
            ((Button)this.findViewById(R.id.bt_remover_cupom)).setText(R.string.mb_acao_remover_cupom);
            this.addCouponLayout.setVisibility(GONE);
            this.removeCouponLayout.setVisibility(VISIBLE);
         } else {
            ((Button)this.findViewById(R.id.bt_remover_cupom)).setText(R.string.mb_acao_remover_desconto);
            this.addCouponLayout.setVisibility(GONE);
            this.removeCouponLayout.setVisibility(VISIBLE);
            if (this.allowCouponLayout.getVisibility() == GONE) {
               this.allowCouponLayout.setVisibility(VISIBLE);
            }
         }
      } else if (ticket.tariffWithoutDiscount - ticket.paidTariff - (ticket.tariff - ticket.paidTariff) > 0) {
         String originalValue = CurrencyFormatter.format(ticket.getSavings());
         String title;
         if (ticket.promotion != null) {
            title = ticket.promotion.getTitulo();
         } else {
            title = null;
         }

         // The discount text is the formatted getAmountDue prefixed with "- ". The tariff comes
         // from getAmountToPay and the original value from getSavings.
         this.showTariffWithDiscount(originalValue, title, new StringBuilder("- ").append(CurrencyFormatter.format(ticket.getAmountDue())).toString(), CurrencyFormatter.format(ticket.getAmountToPay()), hasCoupon);
         if (hasCoupon) {
            ((Button)this.findViewById(R.id.bt_remover_cupom)).setText(R.string.mb_acao_remover_cupom);
            this.addCouponLayout.setVisibility(GONE);
            this.removeCouponLayout.setVisibility(VISIBLE);
         } else {
            // Without a coupon, add-coupon shows by default, but a promotion with a non-zero id
            // swaps it for the remove-discount control.
            this.addCouponLayout.setVisibility(VISIBLE);
            this.removeCouponLayout.setVisibility(GONE);
            if (ticket.promotion != null && ticket.promotion.getIdPromocao() != 0) {
               ((Button)this.findViewById(R.id.bt_remover_cupom)).setText(R.string.mb_acao_remover_desconto);
               this.addCouponLayout.setVisibility(GONE);
               this.removeCouponLayout.setVisibility(VISIBLE);
               if (this.allowCouponLayout.getVisibility() == GONE) {
                  this.allowCouponLayout.setVisibility(VISIBLE);
               }
            }
         }
      } else {
         // An error display needs an attached coupon, or a promotion with a non-zero id and a
         // non-zero discountValue. Any other error flag falls through to the plain amount below.
         if (hasError && (hasCoupon || ticket.promotion != null && ticket.promotion.getIdPromocao() != 0 && ticket.discountValue != 0)) {
            // The name passed is the coupon title, or null for a promotion, which makes the name
            // line show the default discount name.
            this.showDiscountError(CurrencyFormatter.format(ticket.getSavings()), hasCoupon ? coupon.getTitulo() : null, CurrencyFormatter.format(ticket.getAmountToPay()), hasCoupon);
            if (hasCoupon) {
               ((Button)this.findViewById(R.id.bt_remover_cupom)).setText(R.string.mb_acao_remover_cupom);
               this.addCouponLayout.setVisibility(VISIBLE);
               this.removeCouponLayout.setVisibility(GONE);
               return;
            }

            ((Button)this.findViewById(R.id.bt_remover_cupom)).setText(R.string.mb_acao_remover_desconto);
            this.addCouponLayout.setVisibility(GONE);
            this.removeCouponLayout.setVisibility(VISIBLE);
            if (this.allowCouponLayout.getVisibility() == GONE) {
               this.allowCouponLayout.setVisibility(VISIBLE);
            }
            return;
         }

         // No discount reaches the display, so the plain amount is shown as in the first branch.
         // Without a coupon and with the discounted tariff covered, the remove-discount control is
         // offered whatever the promotion type.
         String amount = CurrencyFormatter.format(ticket.getAmountToPay());
         this.discountWrapper.setVisibility(GONE);
         this.tariffView.setText(amount);
         this.removeCouponLayout.setVisibility(GONE);
         if (ticket.tariff - ticket.paidTariff <= 0) {
            this.addCouponLayout.setVisibility(GONE);
            if (!hasCoupon) {
               this.removeCouponLayout.setVisibility(VISIBLE);
               ((Button)this.findViewById(R.id.bt_remover_cupom)).setText(R.string.mb_acao_remover_desconto);
               if (this.allowCouponLayout.getVisibility() == GONE) {
                  this.allowCouponLayout.setVisibility(VISIBLE);
               }
            }
         } else {
            this.addCouponLayout.setVisibility(VISIBLE);
         }
      }
   }

   /**
    * Shows the ticket with the tariff text fixed at "R$ 0,00" instead of the computed amount,
    * leaving the coupon controls and the name's line cap untouched. With a discount, the original
    * value and the subtracted amount both come from getSavings.
    */
   public final void updateTariffView(ParkingTicket ticket, MBCupomEstacionamentoWPS coupon) {
      boolean hasCoupon;
      if (coupon != null) {
         hasCoupon = true;
      } else {
         hasCoupon = false;
      }

      String amount;
      PromocaoEstacionamentoWPS promotion;
      if (ticket.tariffWithoutDiscount - ticket.paidTariff <= 0) {
         amount = CurrencyFormatter.format(ticket.getAmountToPay());
         this.discountWrapper.setVisibility(GONE);
         this.tariffView.setText(amount);
      } else {
         promotion = ticket.promotion;
         if (promotion != null && "MUDANCA_TARIFA".equals(promotion.getTipoDesconto())) {
            this.showTariffChange(ticket.promotion.getTitulo(), "R$ 0,00", hasCoupon);
         } else {
            amount = CurrencyFormatter.format(ticket.getSavings());
            promotion = ticket.promotion;
            String title;
            if (promotion != null) {
               title = ticket.promotion.getTitulo();
            } else {
               title = null;
            }

            this.showTariffWithDiscount(amount, title, new StringBuilder("- ").append(CurrencyFormatter.format(ticket.getSavings())).toString(), "R$ 0,00", hasCoupon);
         }
      }

   }

   /**
    * Lets the caller hide the allow-coupon layout directly, which updateCouponState can only
    * reveal.
    */
   public final void setAllowCouponVisible(boolean visible) {
      if (visible) {
         this.allowCouponLayout.setVisibility(VISIBLE);
      } else {
         this.allowCouponLayout.setVisibility(GONE);
      }

   }
}
