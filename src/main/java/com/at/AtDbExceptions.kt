package com.at

/** Reported when a database transaction fails and is rolled back (TransactionAction). */
class AtDbTransactionException : Exception("database transaction failed")

/** Reported when a database transaction that returns a result fails (TransactionWithResult). */
class AtDbTransactionWithResultException : Exception("database transaction with result failed")

/** Reported when a database write outside a transaction fails (WriteTransaction). */
class AtDbWriteException : Exception("database write failed")
