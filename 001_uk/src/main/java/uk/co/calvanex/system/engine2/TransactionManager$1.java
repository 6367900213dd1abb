package uk.co.calvanex.system.engine2;

/*synthetic*/ class TransactionManager$1 { }
