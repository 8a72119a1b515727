<!-- A page of the web service stand-in (stubs/web): plain sample content. -->
<!DOCTYPE html>
<html><head><title>Events, Dining &amp; More</title></head>
<body>
<h1>Events, Dining &amp; More</h1>
<ul>
<li><a href="diningoptions.html">Dining</a></li>
<li><a href="gardenshop.html">GardenShop</a></li>
</ul>
</body></html>
