/*
 * Runs one payment-state check for the given order number, passing the view model's selected plan
 * as read at run time rather than when the runnable was created.
 */
package com.renvizo.preview.viewmodel;

/**
 * One poll of the order's payment state (/order/query).
 */
public final class OrderQueryRunnable implements Runnable {

    private final BuyVipViewModel viewModel;
    private final String orderNum;

    public OrderQueryRunnable(BuyVipViewModel viewModel, String orderNum) {
        this.viewModel = viewModel;
        this.orderNum = orderNum;
    }

    @Override
    public void run() {
        BuyVipViewModel.startCheckOrder(viewModel, orderNum, viewModel.selectedSubscribe);
    }
}
