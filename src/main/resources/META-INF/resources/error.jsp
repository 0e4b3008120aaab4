<div class="alert alert-danger">The request could not be verified.</div>
