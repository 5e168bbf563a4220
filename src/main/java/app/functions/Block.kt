package app.functions

typealias Block = rg.Block
