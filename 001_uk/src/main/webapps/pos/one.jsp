<p>State one</p>
