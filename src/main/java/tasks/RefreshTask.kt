package tasks

typealias RefreshTask = o7.RefreshTask
