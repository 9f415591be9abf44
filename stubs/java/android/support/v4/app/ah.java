package android.support.v4.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * Stand-in for the support library's FragmentManager under its shrunk name, over the framework's
 * FragmentManager: a() begins a transaction, whose a(int, x) replaces and a() commits.
 */
public class ah {
    private final FragmentManager manager;

    ah(FragmentManager manager) {
        this.manager = manager;
    }

    public Transaction a() {
        return new Transaction(manager.beginTransaction());
    }

    public static class Transaction {
        private final FragmentTransaction transaction;

        Transaction(FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        public Transaction a(int containerId, x fragment) {
            transaction.replace(containerId, fragment);
            return this;
        }

        public int a() {
            return transaction.commit();
        }
    }
}
