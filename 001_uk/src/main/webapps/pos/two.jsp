<p>State two</p>
