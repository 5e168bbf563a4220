package fragments

/** A main-screen tab's page, which stacks the screens opened in it: host.HostFragment. */
typealias ContainerFragment = host.HostFragment
